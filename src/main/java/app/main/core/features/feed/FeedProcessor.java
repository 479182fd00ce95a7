package app.main.core.features.feed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedProcessor implements ContentSplitter {

    public Pattern[][] splitPatterns;
    /**
     * hr is both start and end, so each section runs from one hr to the next.
     */
    public Pattern hrPattern = compilePattern("<\\s*hr\\s*/?\\s*>");

    public FeedProcessor() {
        // Pairs are tried in this order, hr, then p, then li. The first pair whose start pattern
        // matches decides the content.
        splitPatterns = new Pattern[][]{
                {hrPattern, hrPattern},
                {
                        compilePattern("<\\s*p[^>]*>"),
                        compilePattern("<\\s*/\\s*p\\s*>")
                },
                {
                        compilePattern("<\\s*li\\s*>"),
                        compilePattern("<\\s*/\\s*li\\s*>")
                },
        };
    }

    public final Pattern compilePattern(String pattern) {
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Loads the latest feed post of each site and cuts its content down to the
     * section at the site's feed offset.
     * @param db the database
     * @return the rows, or null if there are none
     */
    public List<SiteRow> loadFeedRows(SQLiteDatabase db) {
        // Only posts titled "feed", ignoring case. Rows are sorted by alias and then newest first,
        // so each site's rows are adjacent while aliases differ ignoring case.
        String sql = String.format(
                "SELECT site.%s, site.%s, post.%s, site.%s FROM %s post " +
                        "INNER JOIN %s site WHERE post.%s = site.%s " +
                        "AND LOWER(post.%s)=\"%s\" " +
                        "ORDER BY lower(site.%s), post.%s DESC",
                "_id", "hashtagAlias",
                "content", "feed_offset",
                "post", "site", "siteExternalId",
                "_id", "title",
                "feed", "hashtagAlias",
                "created");

        Cursor c = db.rawQuery(sql, null);
        List<SiteRow> rows = null;
        // With no rows, null is returned rather than an empty list.
        if (c.getCount() != 0) {
            rows = new ArrayList(c.getCount());
            // -1 matches no site, so the first row is always taken.
            long siteExternalId = -1L;
            while(c.moveToNext()) {
                // each site may have multiple rows, we are taking only one entry per
                // site. We are ordering them in descending order by post.created so
                // that we take the latest entry
                long site = c.getLong(0);
                // Only the first row seen per site is kept, which is its newest feed post.
                if (site != siteExternalId) {
                    rows.add(new SiteRow(site, c.getString(1),
                            c.getString(2), c.getInt(3)));
                    siteExternalId = site;
                }
            }
        }
        c.close();

        // update the content with appropriate offset value
        if (rows != null) {
            // first update the offset
            for (SiteRow row : rows) {

                // An unset offset is saved as 0 so the next load starts at the first section.
                if (row.feedOffset == -1) {
                    row.feedOffset = 0;
                    ContentValues values = new ContentValues();

                    values.put("feed_offset", row.feedOffset);
                    DbQueries.updateSite(row.siteId, values, db);
                }
                // If no pattern pair matches, the full content is kept.
                for (Pattern[] pair : splitPatterns) {
                    String content = splitContent(row, pair[0], pair[1], db);

                    if (content != null) {
                        row.content = content;
                        break;
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Returns the part of the content between the start match at the row's feed offset
     * and the next end match (or the end of the content). If there are fewer matches
     * than the offset, the offset is reset to 0 and saved.
     * @return null if the start pattern does not match at all
     */
    public final String splitContent(SiteRow row, Pattern startPattern, Pattern endPattern,
                                SQLiteDatabase db) {
        // Example: content "a<hr>b<hr>c" with feedOffset 1 returns "c", and with feedOffset 0
        // returns "b".
        int offset = 0, feedCount = 0;
        final int feedOffset = row.feedOffset;
        final String content = row.content;
        int pos;
        final Matcher startMatch = startPattern.matcher(content);

        // Stops after feedOffset + 1 start matches, leaving offset just past the last one.
        for (; feedCount <= feedOffset && startMatch.find(offset); feedCount++) {
            pos = startMatch.end();
            offset = pos;
        }
        if (feedCount > feedOffset) {
            final Matcher endMatch = endPattern.matcher(content);
            // Without an end match, the section runs to the end of the content.
            pos = endMatch.find(offset) ? endMatch.start() : content.length();
            return content.substring(offset, pos);
        }
        else if (feedCount == 0){
            return null;
        }
        // Too few matches for the offset, so it wraps to 0 and saves that. The recursion ends,
        // because at offset 0 one match is enough.
        row.feedOffset = 0;
        final ContentValues values = new ContentValues();

        values.put("feed_offset", row.feedOffset);
        DbQueries.updateSite(row.siteId, values, db);
        return splitContent(row, startPattern, endPattern, db);
    }
}
