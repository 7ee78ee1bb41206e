/*
 * Holds a category title and a Vector of channels; each setter stores the given reference and each
 * getter returns the field as stored.
 */
package unnamed;

import java.util.Vector;

/**
 * Channel category container.
 */
public final class ChannelCategory {
    private String title;
    private Vector channels;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Vector getChannels() {
        return channels;
    }

    public final void setChannels(Vector channels) {
        this.channels = channels;
    }
}
