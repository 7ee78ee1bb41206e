package unnamed;

import java.util.Vector;

public final class StationPage {

    private String title;

    private int pageNumber;

    private String previousUrl;

    private String nextUrl;

    private String label;

    private String footer;

    private GroupEntry source;

    private Vector channels;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPreviousUrl() {
        return this.previousUrl;
    }

    public void setPreviousUrl(final String previousUrl) {
        this.previousUrl = previousUrl;
    }

    public String getNextUrl() {
        return this.nextUrl;
    }

    public void setNextUrl(final String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(final String footer) {
        this.footer = footer;
    }

    public GroupEntry getSource() {
        return this.source;
    }

    public void setSource(final GroupEntry source) {
        this.source = source;
    }

    public Vector getChannels() {
        return this.channels;
    }

    public void setChannels(final Vector notices) {
        this.channels = notices;
    }
}
