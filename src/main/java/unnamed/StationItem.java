/*
 * Holds a station's name, URL and title as plain mutable fields, each null until set.
 * ReconnectTask reads the URL of playlist entries.
 */
package unnamed;

public final class StationItem {
    private String name;
    private String url;
    private String title;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
