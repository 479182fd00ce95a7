/*
 * Mutable holder for one site's feed row. Its content and feedOffset are overwritten in place
 * while the feed section is cut out.
 */
package app.main.core.features.feed;

public class SiteRow {

    public long siteId;
    public String hashtagAlias;
    public String content;
    public int feedOffset;

    public SiteRow(long id, String hashtag, String contents, int offset) {
        siteId = id;
        hashtagAlias = hashtag;
        content = contents;
        feedOffset = offset;
    }

    public String getHashtagAlias() {
        return hashtagAlias;
    }
}
