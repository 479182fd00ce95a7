/*
 * Static read and write helpers over the site, post and site_image tables, each taking an open
 * SQLiteDatabase from the caller. Reads map cursor columns to Post or Site fields by position, so
 * each method's indices depend on the order of the projection arrays in PostColumns, SiteColumns
 * and SiteImageColumns. Small builders produce WHERE fragments that other methods or callers pass
 * back in. Most of them format with Locale.US, which keeps digits ASCII. Each cursor opened here
 * is closed before a normal return.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.model.Post;
import app.model.Site;
import app.model.pair.NamePair;
import app.util.AppRuntimeException;
import app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbQueries {
    /**
     * Returns null when no row matches. If several rows share both ids, the last one read wins
     * because each pass overwrites post. The ids come from the arguments, not the cursor.
     */
    public static Post findPost(long siteId, long postId, SQLiteDatabase database) {
        Post post = null;
        Cursor cursor = database.query("post", PostColumns.POST_DETAIL_COLUMNS,
                String.format(Locale.US, "%s=%d and %s=%d",
                        "siteExternalId", siteId, "postExternalId", postId),
                null, null, null, null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                post = new Post();
                post.title = cursor.getString(0);
                post.content = cursor.getString(1);
                post.date = cursor.getString(2);
                post.uiVersion = cursor.getInt(3);
                post.modified = cursor.getString(4);
                post.url = cursor.getString(5);
                post.siteId = siteId;
                post.postId = postId;
            }
        }
        cursor.close();
        return post;
    }

    /**
     * Returns null, not an empty list, when nothing matches, and a null where selects every post.
     * Fields come from POST_COLUMNS positions 0 to 5.
     */
    public static ArrayList<Post> queryPosts(String where, String orderBy, SQLiteDatabase database) {
        ArrayList<Post> posts = null;
        Cursor cursor = database.query("post", PostColumns.POST_COLUMNS, where, null, null, null, orderBy);
        if (cursor.getCount() != 0) {
            posts = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Post post = new Post();
                post.postId = cursor.getLong(0);
                post.siteId = cursor.getLong(1);
                post.title = cursor.getString(2);
                post.content = cursor.getString(3);
                post.date = cursor.getString(4);
                post.modified = cursor.getString(5);
                posts.add(post);
            }
        }
        cursor.close();
        return posts;
    }

    /**
     * Unlike queryPosts, this always returns a list, empty when nothing matches. condition is
     * joined with and, so it must be a complete SQL expression; for example, siteID 4 and
     * condition type=2 give siteExternalId=4 and type=2.
     */
    public static ArrayList<Post> queryFreshnessPosts(long siteID, String condition, String orderBy, SQLiteDatabase database) {
        Cursor cursor = database.query("post", PostColumns.POST_FRESHNESS_COLUMNS,
                String.format(Locale.US, "%s=%d and %s", "siteExternalId", siteID, condition), null, null, null, orderBy);
        ArrayList<Post> posts = new ArrayList<>(cursor.getCount() + 1);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                Post post = new Post();
                post.postId = cursor.getLong(0);
                post.title = cursor.getString(1);
                post.freshness = cursor.getInt(2);
                post.freshnessTrail = cursor.getInt(3);
                post.type = cursor.getInt(4);
                posts.add(post);
            }
        }
        cursor.close();
        return posts;
    }

    /**
     * Returns null when no site matches; otherwise returns an array sized to the row count, in
     * cursor order. Positions follow SITE_COLUMNS, so hashtag at 1 becomes domain and hashtagAlias
     * at 9 becomes alias.
     */
    public static Site[] querySites(String where, SQLiteDatabase database) {
        Site[] sites = null;
        Cursor cursor = database.query("site", SiteColumns.SITE_COLUMNS, where, null, null, null, null);
        if (cursor.getCount() != 0) {
            sites = new Site[cursor.getCount()];
            int count = 0;
            while (cursor.moveToNext()) {
                Site site = new Site();
                site.siteId = cursor.getLong(0);
                site.domain = cursor.getString(1);
                site.name = cursor.getString(2);
                site.description = cursor.getString(3);
                site.iconUrl = cursor.getString(4);
                site.postsInserted = cursor.getInt(5);
                site.postsUpdated = cursor.getInt(6);
                site.modified = cursor.getString(7);
                site.updateChecked = cursor.getLong(8);
                site.alias = cursor.getString(9);
                site.gotAllPosts = cursor.getInt(10);
                site.play = cursor.getInt(11);
                site.lastReadPostId = cursor.getLong(12);
                sites[count++] = site;
            }
        }
        cursor.close();
        return sites;
    }

    /**
     * insertOrThrow raises SQLException on failure, for example when siteId is already used as an
     * _id. The image row is written only after the site row succeeds, and only when icon is set.
     */
    public static void insertSite(Site site, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("_id", site.siteId);
        values.put("hashtag", site.domain);
        values.put("name", site.name);
        values.put("description", site.description);
        values.put("imageurl", site.iconUrl);
        values.put("hashtagAlias", site.alias);
        if (site.modified != null) {
            values.put("modified", site.modified);
        }
        values.put("updatechecked", site.updateChecked);
        database.insertOrThrow("site", null, values);
        if (site.icon != null) {
            insertSiteImage(database, site);
        }
    }

    public static void insertSiteImage(SQLiteDatabase database, Site site) {
        ContentValues values = new ContentValues();
        values.put("siteExternalId", site.siteId);
        values.put("image", DbUtils.toByteArray(site.icon));
        database.insertOrThrow("site_image", null, values);
    }

    /**
     * Writes the fields shared by insert and update and always stamps ui_version 1, against the
     * column default of 0.
     */
    public static void fillPostValues(ContentValues values, Post post) {
        values.put("modified", post.modified);
        values.put("title", post.title);
        values.put("content", post.content);
        values.put("ui_version", 1);
        values.put("url", post.url);
    }

    /**
     * Clears values first so one ContentValues can be reused per row, as insertPosts does;
     * freshness_trail starts equal to freshness.
     */
    public static void populatePostValues(ContentValues values, Post post, int freshness) {
        values.clear();
        fillPostValues(values, post);
        values.put("postExternalId", post.postId);
        values.put("siteExternalId", post.siteId);
        values.put("type", post.type);
        values.put("created", post.date);
        values.put("freshness", freshness);
        values.put("freshness_trail", freshness);
    }

    /**
     * Example: siteId 5 and postIds 1, 2, 3 give siteExternalId = 5 and postExternalId NOT IN
     * (1,2,3).
     */
    public static String exclusionSelection(NamePair pair) {
        return String.format(Locale.US, "%s = %d and %s NOT IN (%s)",
                "siteExternalId", pair.siteId, "postExternalId",
                TextUtils.join(",", pair.postIds));
    }

    /**
     * Returns the number of site rows changed, which is 0 when no site has that _id.
     */
    public static int updateSite(long siteId, ContentValues values, SQLiteDatabase database) {
        return database.update("site", values, "_id=" + siteId, null);
    }

    public static String typeSelection(int type) {
        return String.format(Locale.US, "%s=%d", "type", type);
    }

    public static String idSelection(long id) {
        return String.format(Locale.US, "%s=%d", "_id", id);
    }

    public static String titleSelection(String title) {
        return DbUtils.whereEquals("title", title);
    }

    /**
     * Keeps posts of type 20 whose title is not Settings in any letter case, since both sides pass
     * through lower().
     */
    public static ArrayList<Post> queryPostsExcludingSettings(long siteId, String orderBy, SQLiteDatabase database) {
        return queryFreshnessPosts(siteId,
                String.format(Locale.US, "%s=%d AND lower(%s)<>lower(\"%s\")",
                        "type", 20, "title", "Settings"), orderBy, database);
    }

    /**
     * Exactly one row must change. A count of 0 means no such post and more than 1 means duplicate
     * ids, and either case throws with the count and both ids.
     */
    public static void updatePost(long siteId, long postId, ContentValues values, SQLiteDatabase database) {
        int count = database.update("post", values,
                String.format(Locale.US, "%s=%d and %s=%d",
                        "siteExternalId", siteId, "postExternalId", postId), null);
        if (count != 1) {
            throw new AppRuntimeException("Error updating post. #Updated rows = "
                    + count + " :" + siteId + ": :" + postId + ":");
        }
    }

    /**
     * Removes every image row stored for the site.
     */
    public static void deleteSiteImage(long siteId, SQLiteDatabase database) {
        database.delete("site_image", siteSelection(siteId), null);
    }

    /**
     * The ids are joined as given, so 3 and 7 give _id IN (3,7).
     */
    public static void updateSites(List<String> ids, ContentValues values, SQLiteDatabase database) {
        database.update("site", values,
                String.format("%s IN (%s)", "_id",
                        TextUtils.join(",", ids)), null);
    }

    /**
     * Each post is stored with freshness 0. The first failing insert throws and stops the loop,
     * and earlier rows stay in place unless the caller wraps this call in a transaction.
     */
    public static void insertPosts(List<Post> posts, SQLiteDatabase database) {
        ContentValues cValues = new ContentValues();
        for (Post post : posts) {
            populatePostValues(cValues, post, 0);
            database.insertOrThrow("post", null, cValues);
        }
    }

    public static Site[] querySites(SQLiteDatabase database) {
        return querySites(null, database);
    }

    /**
     * _id is the primary key, so at most one site matches; returns null when none does.
     */
    public static Site querySite(long siteId, SQLiteDatabase database) {
        Site[] sites = querySites(idSelection(siteId), database);
        if (sites == null) {
            return null;
        }
        return sites[0];
    }

    public static String siteSelection(long siteId) {
        return "siteExternalId=" + siteId;
    }

    /**
     * Copies freshness into freshness_trail on every post row; the version 6 migration calls this
     * right after adding the column.
     */
    public static void updateFreshnessTrail(SQLiteDatabase database) {
        database.execSQL(String.format("UPDATE %s SET %s = %s",
                "post", "freshness_trail", "freshness"));
    }

    /**
     * Reads the blob at position 1 of the first matching row, closes the cursor, and then decodes.
     * Returns null when there is no row or no blob, and BitmapFactory also yields null for bytes
     * it cannot decode.
     */
    public static Bitmap querySiteImage(long siteId, SQLiteDatabase database) {
        byte[] imageBlob = null;
        String selection = String.format(Locale.US, "%s=%d",
                "siteExternalId", siteId);
        Cursor cursor = database.query("site_image",
                SiteImageColumns.SITE_IMAGE_COLUMNS, selection, null, null, null, null);
        if (cursor.moveToFirst()) {
            imageBlob = cursor.getBlob(1);
        }
        cursor.close();
        if (imageBlob != null) {
            return BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
        }
        return null;
    }

    /**
     * Same filter as siteSelection, with spaces around the equals sign and Locale.US digits.
     */
    public static String siteIdSelection(long siteId) {
        return String.format(Locale.US, "%s = %d",
                "siteExternalId", siteId);
    }
}
