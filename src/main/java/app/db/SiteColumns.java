/*
 * Projection for the site table; querySites reads it by index, so reordering the array breaks its
 * field mapping.
 */
package app.db;

import android.provider.BaseColumns;

public abstract class SiteColumns implements BaseColumns {
    public static final String[] SITE_COLUMNS = {"_id", "hashtag", "name", "description", "imageurl", "posts_inserted", "posts_updated", "modified", "updatechecked", "hashtagAlias", "got_all_posts", "play", "last_read_post_external_id"};
}
