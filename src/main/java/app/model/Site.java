package app.model;

import android.graphics.Bitmap;

public class Site {

	public long siteId;
	public String homeUrl;
	public int pageCount;
	public String feedUrl;
	public long ownerId;
	public String domain;
	public int followerCount;
	public long lastSync;
	public String url;
	public String name;
	public String description;
	public Bitmap icon;
	public String iconUrl;
	public int rank;
	public int ordinal;

	public Site(
			final long siteId,
			final String domain,
			final String homeUrl,
			final long ownerId,
			final String name,
			final String description,
			final String feedUrl,
			final String url
	) {
		this.siteId = siteId;
		this.domain = domain;
		this.homeUrl = homeUrl;
		this.ownerId = ownerId;
		this.name = name;
		this.description = description;
		this.feedUrl = feedUrl;
		this.url = url;
	}

	public Site() {

	}

	public void setLastSync(final long lastSync) {
		this.lastSync = lastSync;
	}

}
