/*
 * Mutable site record. JsonParser.parseSite fills domain, siteId, name, description, iconUrl and
 * url, while the remaining counters and flags start at zero or null.
 */
package app.model;

import android.graphics.Bitmap;

public class Site {

	public long siteId;
	public String modified;
	public int postsInserted;
	public String alias;
	public long updateChecked;
	/**
	 * When built by parseSite, this is the lowercased host without its scheme and without a
	 * trailing ".wordpress.com".
	 */
	public String domain;
	public int postsUpdated;
	public long lastReadPostId;
	public String url;
	public String name;
	public String description;
	public Bitmap icon;
	public String iconUrl;
	public int gotAllPosts;
	public int play;

	public Site(
			final long siteId,
			final String domain,
			final String modified,
			final long updateChecked,
			final String name,
			final String description,
			final String alias,
			final String url
	) {
		this.siteId = siteId;
		this.domain = domain;
		this.modified = modified;
		this.updateChecked = updateChecked;
		this.name = name;
		this.description = description;
		this.alias = alias;
		this.url = url;
	}

	public Site() {

	}

	public void setLastReadPostId(final long lastReadPostId) {
		this.lastReadPostId = lastReadPostId;
	}

}
