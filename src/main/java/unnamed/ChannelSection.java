/*
 * Pairs a section name with a Vector of items; each setter stores the given reference and each
 * getter returns it as stored.
 */
package unnamed;

import java.util.Vector;

/**
 * Channel section container.
 */
public final class ChannelSection {
    private String name;
    private Vector items;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Vector getItems() {
        return items;
    }

    public final void setItems(Vector items) {
        this.items = items;
    }
}
