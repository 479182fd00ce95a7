/*
 * Volley's success callback for the site lookup: it hides progress and opens a details dialog. It
 * picks ItemDialogFragment when the reply has an icon and ItemInfoDialogFragment when it has none.
 * Both dialogs get the raw reply and the requested name through the same argument keys.
 */
package app;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.kd.quickinfo.AcquireSiteActivity;

import app.refresh.dialog.ItemDialogFragment;
import app.refresh.dialog.ItemInfoDialogFragment;

import org.json.JSONObject;

/**
 * Shows the looked-up site's details; the dialog's Get hands the site to onItemGet.
 */
public class SiteResponseListener implements Response.Listener<JSONObject> {

    public final AcquireSiteActivity activity;
    /**
     * The name as it was entered in the form; it goes to the dialog next to the reply.
     */
    public final String siteName;

    public SiteResponseListener(AcquireSiteActivity activity, String siteName) {
        this.activity = activity;
        this.siteName = siteName;
    }

    @Override
    public void onResponse(JSONObject response) {
        AcquireSiteActivity.setProgressVisible(activity, false);
        // JsonParser.parseSite reads the icon only when the reply has one; without it there is no
        // icon to download.
        DialogFragment dialog = response.has("icon") ? new ItemDialogFragment() : new ItemInfoDialogFragment();
        Bundle args = new Bundle();
        // The reply goes in as text, because a Bundle cannot hold a JSONObject, so the dialog has
        // to parse param1 again.
        args.putString("param1", response.toString());
        args.putString("param2", siteName);
        dialog.setArguments(args);
        // The "item" tag lets the fragment manager find this dialog again later.
        dialog.show(activity.getSupportFragmentManager(), "item");
    }
}
