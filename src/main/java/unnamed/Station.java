/*
 * Holds a station's name and URL as plain mutable fields, both null until they are set.
 */
package unnamed;

/**
 * <p>Class representing a station information.</p>
 *
 */
public final class Station {

	private String name;
	
	private String url;
	
	public final String getName() {
		return this.name;
	}
	
	public final void setName(final String value) {
		this.name = value;
	}
	
	public final String getUrl() {
		return this.url;
	}
	
	public final void setUrl(final String value) {
		this.url = value;
	}
}
