/*
 * Volley error callback for one site's request: it stores the error under the site's domain, which
 * also counts toward the task's expected replies.
 */
package app.sync;

import app.model.Site;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorListener implements Response.ErrorListener {

    public final SyncTask sync;
    public final Site site;

    @Override
    public void onErrorResponse(VolleyError error) {
        sync.storeResult(site.domain, error);
    }

    public ErrorListener(SyncTask sync, Site site) {
        super();
        this.sync = sync;
        this.site = site;
    }
}
