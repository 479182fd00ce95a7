/*
 * When a site's icon download fails, the site is dropped from SiteSync.updatedSites so finish does
 * not stamp its checked time, and the error is stored under its domain.
 */
package app.sync;

import app.model.Site;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageErrorListener implements Response.ErrorListener {
    public final SiteSync sync;
    public final Site site;

    @Override
    public void onErrorResponse(VolleyError error) {
        sync.updatedSites.remove(Long.toString(site.siteId));
        sync.storeResult(site.domain, error);
    }

    public ImageErrorListener(SiteSync sync, Site site) {
        super();
        this.sync = sync;
        this.site = site;
    }
}
