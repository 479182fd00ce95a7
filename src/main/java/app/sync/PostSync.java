/*
 * Pages older posts into the local database, 100 at a time, going back by modification time. Each
 * request asks for posts modified before the oldest one already stored for the site. Once a reply
 * reports 100 or fewer matches, the site is marked got_all_posts and is no longer selected.
 */
package app.sync;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbQueries;
import app.model.Post;
import app.model.Site;
import app.util.JsonParser;

import com.android.volley.RequestQueue;

import app.util.DbUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSync extends SyncTask {
    @Override
    public void prepare(SQLiteDatabase database) {
    }

    @Override
    public String urlFor(Site site) {
        long id = site.siteId;
        String SQL = String.format(Locale.US, "select min(%s) from %s where %s=%d",
                "modified", "post", "siteExternalId", id);
        // The oldest stored modified value becomes the modified_before bound, so each run
        // continues past the posts fetched before.
        String modifiedBefore = DatabaseUtils.stringForQuery(database, SQL, null);
        return DbUtils.buildPostsUrl("https://public-api.wordpress.com/rest/v1.1/sites/$site/posts/?fields=ID%2Csite_ID%2Cdate%2Cmodified%2Ctitle%2Ccontent%2Ctype%2CURL&modified_before=$modified&order_by=modified&type=any&number=100",
                modifiedBefore, id);
    }

    @Override
    public void parseResponse(JSONObject response, Site site, RequestQueue queue)
            throws JSONException {
        int found = response.getInt("found");
        if (0 != found) {
            ArrayList<Post> allPosts = JsonParser.parsePosts(response);
            DbUtils.preparePosts(allPosts);
            DbQueries.insertPosts(allPosts, database);
        }
        // With found 250 the posts are stored but the flag stays unset, so a later run fetches the
        // next older page; with found 80 the site is marked complete.
        if (found <= 100) {
            ContentValues values = new ContentValues();
            values.put("got_all_posts", 1);
            database.update("site", values, DbQueries.idSelection(site.siteId), null);
        }
    }

    @Override
    public String whereClause(long time) {
        // Skips sites already marked complete, as well as sites whose updatechecked equals this
        // run's time.
        return String.format(Locale.US, "%s != %d AND %s != 1", "updatechecked", time,
                "got_all_posts");
    }

    @Override
    public void finish() {
    }
}
