package app.refresh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.kd.quickinfo.R;

import f.b.k.m;

import g.a.b.o;
import g.a.b.p;
import g.a.b.q;
import g.a.b.x.h_2;

import app.model.Site;

import app.util.JsonParser;

import support.core.data.util.DbUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a site's details and downloads its icon. The icon request is tagged so it can be cancelled
 * when the dialog is cancelled or Get is pressed.
 */
public class ItemDialogFragment extends f.k.a.c {

    public Context context;
    public String itemJson;
    public String itemSource;


    public q requestQueue;

    public ItemDialogFragment() {

    }

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    @Override
    public Dialog f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        // param1 holds the site JSON and param2 its source URL, which overrides the parsed url.
        if (this.g_4 != null) {

            this.itemJson = this.g_4.getString("param1");
            this.itemSource = this.g_4.getString("param2");
        }

        Site item = null;
        try {
            item = JsonParser.parseSite(new JSONObject(itemJson));
            item.url = itemSource;
        } catch (JSONException e) {
            e.printStackTrace();
        }




        // Reuses the host's queue when it offers one, otherwise falls back to DbUtils' queue. The
        // host must implement ItemCallbacks or this cast throws.
        q rq = ((ItemInfoDialogFragment.ItemCallbacks) g()).getRequestQueue();
        if (rq == null) {
            rq = DbUtils.getRequestQueue(context);
        }

        // Kept so that cancelRequests works on the same queue the icon request went to.
        requestQueue = rq;

        o iRequest = new h_2(
                item.iconUrl,
                new ImageLoadListener(this, item),
                0,
                0,
                null,
                new ImageErrorListener(this));
        // This tag must stay equal to the string used in cancelRequests.
        iRequest.p = "ForVolley";
        rq.a(iRequest);



        m.a builder = new m.a(g(), R.style.QiDialog);
        builder.a.f = item.url;
        builder.a.h = "" + item.name + "\n\n" + item.description + "\n\n" + item.details;
        builder.b(R.string.get, new ItemGetListener(this, item));
        builder.a(R.string.cancel, new CancelClickListener(this));


        return builder.a();
    }

    public final void cancelRequests() {
        if (requestQueue != null) {
            // Uses the same tag string as the icon request queued in f().
            requestQueue.a(new p(requestQueue, "ForVolley"));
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
            owner.f0.cancel();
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
            ItemInfoDialogFragment.ItemCallbacks callback = ((ItemInfoDialogFragment.ItemCallbacks) owner.g());
            callback.onItemGet(item);
        }
    }
}
