/*
 * Mutable holder that groups a title, a subtitle and a description with one Station reference;
 * each setter stores its argument unchanged and each getter returns it, so any field not yet set
 * reads as null.
 */
package unnamed;

public final class StationGroup {
    private String title;
    private String subtitle;
    private String description;

    private Station stations;

    public Station getStations() {
        return this.stations;
    }

    /**
     * Stores the given reference itself, so later changes to that object show through getStations.
     */
    public void setStations(final Station stations) {
        this.stations = stations;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
