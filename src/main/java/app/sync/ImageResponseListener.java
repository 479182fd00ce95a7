/*
 * Handles a downloaded site icon: it keeps the bitmap on the Site and writes it to site_image,
 * inserting when the count of matching rows is zero and updating otherwise. It then saves the icon
 * URL on the site row and reports success under the domain. That report fills the extra slot
 * SiteSync added to its total when it queued the image request.
 */
package app.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import app.db.DbQueries;
import app.model.Site;

import com.android.volley.Response;

import app.util.DbUtils;

public class ImageResponseListener implements Response.Listener<Bitmap> {
    public final SiteSync sync;
    public final Site site;

    @Override
    public void onResponse(Bitmap response) {
        site.icon = response;
        SQLiteDatabase database = sync.database;
        // insert the image row if the site has none yet, otherwise update it
        if (0 == DbUtils.countRows("site_image", DbQueries.siteSelection(site.siteId), database)) {
            DbQueries.insertSiteImage(database, site);
        } else {
            ContentValues values = new ContentValues();
            values.put("image", DbUtils.toByteArray(site.icon));
            database.update("site_image", values, DbQueries.siteSelection(site.siteId), null);
        }
        // The URL is written only after the image is stored, so a failed download leaves the
        // stored URL as it was.
        ContentValues values = new ContentValues();
        values.put("imageurl", site.iconUrl);
        DbQueries.updateSite(site.siteId, values, sync.database);
        sync.storeResult(site.domain, null);
    }

    public ImageResponseListener(SiteSync sync, Site site) {
        super();
        this.sync = sync;
        this.site = site;
    }
}
