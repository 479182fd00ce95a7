package app.refresh.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.kd.quickinfo.R;

import f.b.k.m;

import g.a.b.q;

import app.model.Site;

import app.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same details dialog as ItemDialogFragment but without an icon download, so there is no
 * request to cancel.
 */
public class ItemInfoDialogFragment extends f.k.a.c {

    public String itemJson;
    public String itemSource;

    public ItemInfoDialogFragment() {

    }

    @Override
    public Dialog f(Bundle savedInstanceState) {
        super.f(savedInstanceState);

        // Uses the same argument keys as ItemDialogFragment: param1 is the site JSON and param2
        // the source URL.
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

        m.a builder = new m.a(g(), R.style.QiDialog);
        builder.a.f = item.url;
        builder.a.h = "" + item.name + "\n\n" + item.description + "\n\n" + item.details;
        builder.b(R.string.get, new ItemGetListener(this, item));
        builder.a(R.string.cancel, new CancelClickListener());

        return builder.a();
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
            ItemCallbacks callback = ((ItemCallbacks) owner.g());
            callback.onItemGet(item);
        }
    }

    /**
     * The hosting activity must implement this, because both item dialogs cast g() to it without a
     * check.
     */
    public interface ItemCallbacks {
        void onItemGet(Site item);
        q getRequestQueue();
    }

}
