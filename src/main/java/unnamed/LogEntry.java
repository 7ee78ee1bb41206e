/*
 * Mutable holder pairing a URL with a status string, both set and read through plain accessors.
 */
package unnamed;

public final class LogEntry {
    private String url;
    private String status;

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
