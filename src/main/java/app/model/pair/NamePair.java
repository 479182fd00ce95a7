package app.model.pair;

/**
 * Holds a stamp and a names array; the array reference is kept as passed, not copied.
 */
public class NamePair {
	public long 	stamp;
	public String[] names;
	
	public NamePair(long stamp, String[] names) {
		this.stamp = stamp;
		this.names = names;
	}
}
