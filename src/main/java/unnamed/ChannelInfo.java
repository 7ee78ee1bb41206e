package unnamed;

import java.util.Vector;

/**
 * Channel item details.
 */
public final class ChannelInfo {
    private String name;
    private String url;
    private String genre;
    private String country;
    private String language;
    private String logoUrl;
    private String imageUrl;
    private String description;
    private String code;
    private boolean favorite;
    private Vector entries;
    private Vector related;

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

    public final String getGenre() {
        return genre;
    }

    public final void setGenre(String genre) {
        this.genre = genre;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getLogoUrl() {
        return logoUrl;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final Vector getEntries() {
        return entries;
    }

    public final void setEntries(Vector entries) {
        this.entries = entries;
    }

    public final Vector getRelated() {
        return related;
    }

    public final void setRelated(Vector related) {
        this.related = related;
    }
}
