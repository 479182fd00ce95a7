package app.model.pair;

/**
 * Holds a siteId and a postIds array; the array reference is kept as passed, not copied.
 */
public class NamePair {
	public long 	siteId;
	public String[] postIds;
	
	public NamePair(long siteId, String[] postIds) {
		this.siteId = siteId;
		this.postIds = postIds;
	}
}
