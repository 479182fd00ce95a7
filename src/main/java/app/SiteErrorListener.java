/*
 * Volley's error callback for the site lookup: it hides the progress indicator, then shows the
 * message JsonParser.errorMessage builds from the error.
 */
package app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kd.quickinfo.AcquireSiteActivity;

import app.util.JsonParser;

/**
 * The site lookup failed: the form comes back with the reason.
 */
public class SiteErrorListener implements Response.ErrorListener {

    public final AcquireSiteActivity activity;

    public SiteErrorListener(AcquireSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Progress is hidden first, so the form can be used again when the message appears.
        AcquireSiteActivity.setProgressVisible(activity, false);
        AcquireSiteActivity.showMessage(activity, JsonParser.errorMessage(activity, error));
    }
}
