/*
 * Moves a per-site position through that site's posts in postExternalId order. The position is
 * kept in the "SitePlayer" shared preferences, keyed by site id. queryAdjacentPostId finds the
 * nearest id above or below, skipping posts titled contact, settings or reminders. seekAndSave
 * wraps at either end and stores the result, and seek picks the starting point.
 */
package app.main.core.features.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import app.model.Site;

public final class PostNavigator implements SeekControl {
    public final Context context;
    public final SQLiteDatabase database;
    public final Site site;

    public PostNavigator(Site site, Context context, SQLiteDatabase database) {
        this.site = site;
        this.context = context;
        this.database = database;
    }

    /**
     * longForQuery takes the first row. Ascending order gives the nearest greater id and DESC the
     * nearest smaller one: with ids 3, 5 and 9, starting from 5, next returns 9 and previous
     * returns 3. No row throws SQLiteDoneException.
     */
    public final long queryAdjacentPostId(long fromPostId, SQLiteDatabase database, boolean next) {
        char condition = next ? '>' : '<';
        StringBuilder builder = new StringBuilder().append("select postExternalId").append(" from post").append(" where siteExternalId = ?");
        builder.append(" and postExternalId ");
        builder.append(condition);
        builder.append(" ?").append(" and lower(title) not in ('contact', 'settings', 'reminders')").append(" order by postExternalId ");
        String query = builder.append(next ? "" : "DESC").toString();
        return DatabaseUtils.longForQuery(database, query, new String[]{String.valueOf(this.site.siteId), String.valueOf(fromPostId)});
    }

    public final long seekAndSave(SeekControl.SeekTarget seek, long fromPostId) {
        boolean next = seek == SeekControl.SeekTarget.NEXT;
        long postId;
        try {
            postId = queryAdjacentPostId(fromPostId, database, next);
        } catch (SQLiteDoneException e) {
            // no adjacent post: wrap around to the first or last post
            long start;
            // With ids 3, 5 and 9, next from 9 fails, and the retry from -1 returns 3. Previous
            // from 3 retries from Integer.MAX_VALUE and returns 9. If the site has no eligible
            // post, the retry throws to the caller.
            if (next)
                start = -1L;
            else start = Integer.MAX_VALUE;
            postId = queryAdjacentPostId(start, database, next);
        }
        // apply writes to disk later, but the in-memory value changes at once, so getSavedPostId
        // sees the new id straight away.
        context.getSharedPreferences("SitePlayer", Context.MODE_PRIVATE).edit().putLong(String.valueOf(site.siteId), postId).apply();
        return postId;
    }

    public long getSavedPostId() {
        SharedPreferences settings = context.getSharedPreferences("SitePlayer", Context.MODE_PRIVATE);
        // Returns -1 when this site has no saved position.
        return settings.getLong(String.valueOf(site.siteId), -1);
    }

    /**
     * REWIND becomes NEXT from -1, giving the first post. Any target other than NEXT or REWIND,
     * CURR included, moves backwards from the saved id.
     */
    public long seek(SeekControl.SeekTarget seek) {
        long postId;
        if (seek == SeekControl.SeekTarget.REWIND) {
            seek = SeekControl.SeekTarget.NEXT;
            postId = -1;
        } else {
            postId = getSavedPostId();
        }
        return seekAndSave(seek, postId);
    }
}
