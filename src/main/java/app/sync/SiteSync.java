/*
 * Refreshes each site's name, description and icon from the remote site endpoint. Changed text
 * fields are written to the site row at once. A changed icon URL either clears the stored image or
 * queues an image request, whose listeners finish the work. finish stamps
 * site_attributes_checked_time on the sites still in updatedSites, which image failures remove.
 */
package app.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.DbQueries;
import app.model.Site;
import app.util.JsonParser;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SiteSync extends SyncTask {
    /**
     * Keys and values are both the site id; the map is synchronized because image listeners remove
     * entries from it.
     */
    public Map<String, String> updatedSites = Collections
            .synchronizedMap(new HashMap<String, String>());

    @Override
    public void prepare(SQLiteDatabase database) {
    }

    @Override
    public String urlFor(Site site) {
        return "https://public-api.wordpress.com/rest/v1.1/sites/$siteid?fields=ID%2Cname%2Cdescription%2Cicon%2CURL"
                .replace("$siteid", Long.toString(site.siteId));
    }

    @Override
    public void parseResponse(JSONObject response, Site siteReceiver, RequestQueue queue) {
        String key = Long.toString(siteReceiver.siteId);
        // The site is marked before any image request, so an image failure can later unmark it.
        updatedSites.put(key, key);
        Site parsed = JsonParser.parseSite(response);

        ContentValues values = new ContentValues();
        // Name and description are written together whenever either one differs.
        if (!(TextUtils.equals(siteReceiver.name, parsed.name) && TextUtils.equals(siteReceiver.description,
                parsed.description))) {
            values.put("name", parsed.name);
            values.put("description", parsed.description);
        }
        if (!TextUtils.equals(siteReceiver.iconUrl, parsed.iconUrl)) {
            // A removed icon clears the stored image and the URL at once, with no request needed.
            if (null == parsed.iconUrl) {
                DbQueries.deleteSiteImage(parsed.siteId, database);
                values.put("imageurl", (String) null);
            } else {
                ImageRequest imageRequest = new ImageRequest(parsed.iconUrl,
                        new ImageResponseListener(this, parsed), 0, 0, null,
                        new ImageErrorListener(this, parsed));
                // The total is raised before this site's own reply is stored, so the received
                // count cannot reach the total until the image reply arrives too.
                total++;
                queue.add(imageRequest);
            }
        }
        if (values.size() == 0) {
            return;
        } else {
            DbQueries.updateSite(parsed.siteId, values, database);
        }
    }

    @Override
    public String whereClause(long time) {
        return String.format(Locale.US, "IFNULL(%s, 0) < %d",
                "site_attributes_checked_time", time);
    }

    @Override
    public void finish() {
        // Only sites that answered and had no image failure get the new checked time, so the
        // others are selected again on the next run.
        ArrayList<String> keysAsList = new ArrayList<>();
        keysAsList.addAll(updatedSites.values());
        ContentValues values = new ContentValues();
        long time = GregorianCalendar.getInstance().getTimeInMillis();
        values.put("site_attributes_checked_time", time);
        DbQueries.updateSites(keysAsList, values, database);
    }
}
