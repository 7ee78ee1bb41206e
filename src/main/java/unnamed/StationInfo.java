/*
 * Holds a station name and a Vector of items; the setters store the given references as they are.
 */
package unnamed;

import java.util.Vector;

public final class StationInfo {
	private String name;
	private Vector items;

	public final String getName() {
		return name;
	}

	public final void setName(final String n) {
		name = n;
	}

	public final Vector getItems() {
		return items;
	}

	public final void setItems(final Vector v) {
		items = v;
	}
};
