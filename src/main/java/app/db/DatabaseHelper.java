/*
 * Creates and migrates the SQLite schema: site rows, post rows tied to a site through
 * siteExternalId, and site image blobs. A fresh database runs onCreate, which builds all three
 * tables in their current shape and seeds sample data. An older file runs onUpgrade, whose
 * fall-through switch applies every step from the stored version up. A new install never passes
 * through onUpgrade, so the CREATE strings must already hold every migrated column.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.stripes.StripeRepository;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each %s%s pair is a column name followed by its type, and the type carries its own leading
     * space.
     */
    public static final String CREATE_SITE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s DEFAULT -1, %s%s, %s%s, %s%s DEFAULT 0, %s%s DEFAULT 0, %s%s DEFAULT -1)", "site", "_id", "hashtag", " TEXT", "name", " TEXT", "description", " TEXT", "imageurl", " TEXT", "posts_inserted", " INTEGER", "posts_updated", " INTEGER", "modified", " TEXT", "updatechecked", " INTEGER", "hashtagAlias", " TEXT", "feed_offset", " INTEGER", "delete_checked_time", " INTEGER", "site_attributes_checked_time", " INTEGER", "got_all_posts", " INTEGER", "play", " INTEGER", "last_read_post_external_id", " INTEGER");
    public static final String CREATE_POST_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s, %s%s DEFAULT 0, %s%s)", "post", "_id", "postExternalId", " INTEGER", "siteExternalId", " INTEGER", "type", " INTEGER", "title", " TEXT", "content", " TEXT", "created", " TEXT", "modified", " TEXT", "freshness", " INTEGER", "freshness_trail", " INTEGER", "ui_version", " INTEGER", "url", " TEXT");
    /**
     * siteExternalId holds the owning site's _id.
     */
    public static final String CREATE_SITE_IMAGE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s%s, %s%s)", "site_image", "_id", "siteExternalId", " INTEGER", "image", " BLOB");

    /**
     * Example: upgrading from version 9 runs cases 9, 10 and 11, which add got_all_posts, play and
     * last_read_post_external_id in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so that every later migration is applied as well
        switch (oldVersion) {
            case 3:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s DEFAULT %s", "site", "feed_offset", " INTEGER", "-1"));
            case 4:
                String format = String.format("ALTER TABLE %s ADD COLUMN %s%s", "site", "delete_checked_time", " INTEGER");
                String secondFormat = String.format("ALTER TABLE %s ADD COLUMN %s%s", "site", "site_attributes_checked_time", " INTEGER");
                db.execSQL(format);
                db.execSQL(secondFormat);
                ContentValues cValues = new ContentValues();
                cValues.put("imageurl", (String) null);
                // Clears imageurl on every site whose _id has no site_image row; for example, a
                // site with _id 7 and no image row ends up with a null imageurl.
                String selection = String.format("%s NOT IN (SELECT %s FROM %s)", "_id", "siteExternalId", "site_image");
                db.update("site", cValues, selection, null);
            case 5:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s DEFAULT %s", "post", "ui_version", " INTEGER", "0"));
            case 6:
                // The column is added before the copy from freshness because that copy writes into
                // it.
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s", "post", "freshness_trail", " INTEGER"));
                DbQueries.updateFreshnessTrail(db);
            case 7:
                StripeRepository.insertSampleData(db);
            case 8:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s", "post", "url", " TEXT"));
            case 9:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s DEFAULT %s", "site", "got_all_posts", " INTEGER", "0"));
            case 10:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s DEFAULT %s", "site", "play", " INTEGER", "0"));
            case 11:
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s%s DEFAULT %s", "site", "last_read_post_external_id", " INTEGER", "-1"));
            default:
                return;
        }
    }

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 12 with the stored version to choose onCreate or onUpgrade, so
        // a new migration needs this number raised and a matching case.
        super(context, "EasyApp.db", null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_SITE_TABLE);
        database.execSQL(CREATE_POST_TABLE);
        database.execSQL(CREATE_SITE_IMAGE_TABLE);
        StripeRepository.insertSampleData(database);
    }
}
