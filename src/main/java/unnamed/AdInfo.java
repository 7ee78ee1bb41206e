package unnamed;

/**
 * Holds ad information.
 */
public final class AdInfo {
    /** Url of main link image. */
    private String imageUrl;
    /** Url when main link is selected. */
    private String linkUrl;

    /**
     * Retrieves target image.
     * 
     * @return URL of image used
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Sets image URL.
     * 
     * @param url new image URL to use
     */
    public void setImageUrl(final String url) {
        this.imageUrl = url;
    }

    /**
     * Adds a piece of the image URL, as the XML parser delivers it.
     * 
     * @param piece the next characters of the URL
     */
    public void appendImageUrl(final String piece) {
        // The parser can deliver the text in several chunks, so each piece is appended. The first
        // piece replaces null, so the result never starts with "null".
        this.imageUrl = this.imageUrl == null ? piece : this.imageUrl + piece;
    }

    /**
     * Retrieves URL to use when image is selected.
     * 
     * @return link's URL.
     */
    public String getLinkUrl() {
        return this.linkUrl;
    }

    /**
     * Sets the website to use when predetermined image is selected.
     * 
     * @param url website to use for ad.
     */
    public void setLinkUrl(final String url) {
        this.linkUrl = url;
    }

    /**
     * Adds a piece of the link URL, as the XML parser delivers it.
     * 
     * @param piece the next characters of the URL
     */
    public void appendLinkUrl(final String piece) {
        // Same rule as appendImageUrl: the first chunk replaces null and later chunks are appended
        // in arrival order.
        this.linkUrl = this.linkUrl == null ? piece : this.linkUrl + piece;
    }
}
