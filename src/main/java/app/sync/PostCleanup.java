/*
 * Prunes locally stored posts for sites whose remote post list fits in one page. For each site it
 * fetches up to 100 post IDs and keeps the list when the count is between 1 and 99. In finish it
 * checks whether any matched row is titled "reminders", deletes the rows matched by the selection
 * built from each pair, and stamps delete_checked_time on every site that answered. A reminder
 * notification is sent only if such a row was matched.
 */
package app.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbQueries;
import app.knowledge.Reminders;
import app.model.Site;
import app.model.pair.NamePair;

import com.android.volley.RequestQueue;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCleanup extends SyncTask {
    public List<NamePair> stalePosts = Collections.synchronizedList(new ArrayList<NamePair>());
    public List<String> checkedSiteIds = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void prepare(SQLiteDatabase database) {
    }

    @Override
    public String urlFor(Site site) {
        return String.format(Locale.US,
                "https://public-api.wordpress.com/rest/v1.1/sites/%d/posts/?fields=ID&type=any&number=100",
                site.siteId);
    }

    @Override
    public void parseResponse(JSONObject response, Site site, RequestQueue queue)
            throws JSONException {
        // Every site that answered counts as checked, even when nothing gets pruned; sites whose
        // request failed are not stamped.
        checkedSiteIds.add(Long.toString(site.siteId));
        int found = response.getInt("found");
        // With found 0 nothing is kept, with found 40 all 40 IDs are kept, and with found 100 or
        // more the site is skipped, since one page of 100 may not hold every ID.
        if (0 != found && found < 100) {
            JSONArray posts = response.getJSONArray("posts");
            int length = posts.length();
            String[] ids = new String[length];
            for (int i = 0; i < length; i++) {
                ids[i] = posts.getJSONObject(i).getString("ID");
            }
            stalePosts.add(new NamePair(site.siteId, ids));
        }
    }

    @Override
    public String whereClause(long time) {
        return String.format(Locale.US, "IFNULL(%s, 0) < %d",
                "delete_checked_time", time);
    }

    @Override
    public void finish() {
        // The reminder check runs before the deletes, because after them the matched rows are
        // gone.
        boolean found = false;
        SQLiteDatabase database = this.database;
        for (NamePair pair : stalePosts) {
            String whereCause = DbQueries.exclusionSelection(pair) + " and "
                    + DbUtils.whereEquals("title", "reminders");
            long n = DbUtils.countRows("post", whereCause, database);
            if (n != 0l) {
                found = true;
            }
        }
        for (NamePair pair : stalePosts) {
            database.delete("post", DbQueries.exclusionSelection(pair), null);
        }
        ContentValues values = new ContentValues();
        // whereClause then leaves out these sites for any run whose time is not later than this
        // stamp; a null stamp reads as 0, so unchecked sites are always selected.
        long time = GregorianCalendar.getInstance().getTimeInMillis();
        values.put("delete_checked_time", time);
        DbQueries.updateSites(checkedSiteIds, values, this.database);

        if (found) {
            Reminders.INSTANCE.sendReminderNotification(context, this.database);
        }
    }
}
