package unnamed;

public final class LogEntry {
    private String url;
    private String text;

    public final void setValue(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setStatus(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
