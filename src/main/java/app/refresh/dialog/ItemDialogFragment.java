/*
 * Shows a site's details in a dialog while fetching its icon. The site is parsed from the JSON in
 * the "param1" argument, with its url replaced by "param2", and the icon is queued as a tagged
 * ImageRequest on the activity's queue or on a new one. Get cancels that request and hands the
 * site to the activity's onItemGet; Cancel, back or an outside tap all reach onCancel, which
 * cancels it too. ImageLoadListener sets the icon only if the download finishes before then.
 */
package app.refresh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.kd.quickinfo.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;

import app.model.Site;

import app.util.JsonParser;

import app.util.DbUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDialogFragment extends DialogFragment {

    public Context context;
    public String itemJson;
    public String itemSource;


    public RequestQueue requestQueue;

    public ItemDialogFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        if (this.getArguments() != null) {

            this.itemJson = this.getArguments().getString("param1");
            this.itemSource = this.getArguments().getString("param2");
        }

        Site item = null;
        try {
            item = JsonParser.parseSite(new JSONObject(itemJson));
            item.url = itemSource;
        } catch (JSONException e) {
            e.printStackTrace();
        }




        // Reuses the activity's queue when it has one; the cast requires the activity to implement
        // ItemCallbacks.
        RequestQueue rq = ((ItemInfoDialogFragment.ItemCallbacks) getActivity()).getRequestQueue();
        if (rq == null) {
            rq = DbUtils.newRequestQueue(context);
        }

        // Kept so that cancelRequests cancels on the same queue the icon request was added to.
        requestQueue = rq;

        // A maximum width and height of zero keep the image at its decoded size.
        Request iconRequest = new ImageRequest(
                item.iconUrl,
                new ImageLoadListener(this, item),
                0,
                0,
                null,
                new ImageErrorListener(this));
        iconRequest.setTag("ForVolley");
        rq.add(iconRequest);



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.QiDialog);
        builder.setTitle(item.url);
        // Name, description and domain are separated by blank lines, and a null field prints as
        // "null".
        builder.setMessage("" + item.name + "\n\n" + item.description + "\n\n" + item.domain);
        // The positive button passes the parsed site, with its url taken from the source argument,
        // to the activity.
        builder.setPositiveButton(R.string.get, new ItemGetListener(this, item));
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));


        return builder.create();
    }

    /**
     * Does nothing until onCreateDialog has set requestQueue.
     */
    public final void cancelRequests() {
        if (requestQueue != null) {
            // Uses the same tag string as the icon request queued in onCreateDialog().
            requestQueue.cancelAll("ForVolley");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelRequests();
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {

        private final ItemDialogFragment owner;

        public CancelClickListener(ItemDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Calls cancel() rather than dismiss() so that onCancel runs and the icon request is
            // dropped.
            owner.getDialog().cancel();
        }
    }

    static class ItemGetListener implements DialogInterface.OnClickListener {

        private final ItemDialogFragment owner;
        private final Site item;

        public ItemGetListener(ItemDialogFragment owner, Site item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.cancelRequests();//Cancel image request
            ItemInfoDialogFragment.ItemCallbacks callback = ((ItemInfoDialogFragment.ItemCallbacks) owner.getActivity());
            callback.onItemGet(item);
        }
    }
}
