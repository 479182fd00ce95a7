/*
 * Mutable post record, filled either by its constructors or field by field, as
 * JsonParser.parsePosts does from API JSON.
 */
package app.model;

public class Post {

	public long postId;
	public long siteId;
	public int uiVersion;
	public String title;
	public String content;
	public String excerpt;
	public String date;
	public String modified;
	public String url;
	public int type;
	public int freshness;
	public int freshnessTrail;

	public Post(final long postId, final long siteId, final int type, final String title, final String content,
	            final String date, final String modified) {
		this.postId = postId;
		this.siteId = siteId;
		this.type = type;
		this.title = title;
		this.content = content;
		this.date = date;
		this.modified = modified;
	}

	/**
	 * Short form sets only id, title and freshness; every other field keeps its Java default.
	 */
	public Post(final long postId, final String title, final int freshness) {
		this.postId = postId;
		this.title = title;
		this.freshness = freshness;
	}


	public Post() {

	}

	/**
	 * JsonParser passes 10 for a "post" type and 20 for any other type.
	 */
	public void setType(int postType) {
		this.type = postType;
	}

}
