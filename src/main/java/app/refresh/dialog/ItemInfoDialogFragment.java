/*
 * Shows a site's details in a confirmation dialog, without downloading an icon or handling
 * requests. The site is parsed from the "param1" JSON argument, with its url set from "param2";
 * Get passes it to the hosting activity's onItemGet and Cancel just closes the dialog.
 */
package app.refresh.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.kd.quickinfo.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;

import app.model.Site;

import app.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoDialogFragment extends DialogFragment {

    public String itemJson;
    public String itemSource;

    public ItemInfoDialogFragment() {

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
            // The source string replaces whatever url the parsed JSON supplied.
            item.url = itemSource;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.QiDialog);
        builder.setTitle(item.url);
        // Name, description and domain are separated by blank lines, and null fields print as
        // "null".
        builder.setMessage("" + item.name + "\n\n" + item.description + "\n\n" + item.domain);
        builder.setPositiveButton(R.string.get, new ItemGetListener(this, item));
        // The negative button relies on AlertDialog dismissing itself after any button click.
        builder.setNegativeButton(R.string.cancel, new CancelClickListener());

        return builder.create();
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes by itself
        }
    }

    static class ItemGetListener implements DialogInterface.OnClickListener {

        private final ItemInfoDialogFragment owner;
        private final Site item;

        public ItemGetListener(ItemInfoDialogFragment owner, Site item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Looks up the activity at click time, so the current host receives the site.
            ItemCallbacks callback = ((ItemCallbacks) owner.getActivity());
            callback.onItemGet(item);
        }
    }

    /**
     * The hosting activity must implement this, because both item dialogs cast the activity to it without a
     * check.
     */
    public interface ItemCallbacks {
        /**
         * Receives the site chosen with Get in either item dialog.
         */
        void onItemGet(Site item);
        /**
         * May return null, in which case ItemDialogFragment creates its own queue.
         */
        RequestQueue getRequestQueue();
    }

}
