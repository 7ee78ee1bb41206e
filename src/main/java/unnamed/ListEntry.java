package unnamed;

/**
 * <p>Class representing an entry of the list.</p>
 *
 */
public final class ListEntry {

	/**
	 * name of the entry.
	 */
	private String name;
	
	/**
	 * Index of the entry.
	 */
	private int index;
	
	/**
	 * The name is null and the index is 0 until they are set.
	 */
	public final String getName() {
		return this.name;
	}
	
	public final void setName(final String value) {
		this.name = value;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final void setIndex(final int newIndex) {
		this.index = newIndex;
	}
}
