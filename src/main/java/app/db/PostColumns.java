/*
 * Column projections for the post table; DbQueries reads cursor values by position, so each
 * array's order must match those reads.
 */
package app.db;

import android.provider.BaseColumns;

public abstract class PostColumns implements BaseColumns {
    public static final String[] POST_COLUMNS = {"postExternalId", "siteExternalId", "title", "content", "created", "modified", "type"};
    public static final String[] POST_DETAIL_COLUMNS = {"title", "content", "created", "ui_version", "modified", "url"};
    public static final String[] POST_FRESHNESS_COLUMNS = {"postExternalId", "title", "freshness", "freshness_trail", "type"};
}
