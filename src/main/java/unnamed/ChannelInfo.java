/*
 * Plain record of one channel's details, filled through setters and read by screens such as
 * DetailForm, which shows its URL, description, genres, country and language.
 */
package unnamed;

import java.util.Vector;

/**
 * Channel item details.
 */
public final class ChannelInfo {
    private String name;
    private String url;
    /**
     * Each code is stored apart from its display name; DetailForm shows the language and country
     * names, not the codes.
     */
    private String languageCode;
    private String language;
    private String countryCode;
    private String country;
    /**
     * Kept as the raw string it was set with; this class does not parse it as a date.
     */
    private String lastUpdated;
    private String description;
    private String shortDescription;
    private boolean musicStoreEnabled;
    /**
     * DetailForm calls elements() on this vector with no null check and casts each element to
     * Genre, so a record shown there needs it set, even if empty.
     */
    private Vector genres;
    private Vector servers;

    public final String getName() {
        return name;
    }

    /**
     * DetailForm passes this name to the favourites check and to addFavourite, so favourites are
     * matched by name.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getLastUpdated() {
        return lastUpdated;
    }

    public final void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getShortDescription() {
        return shortDescription;
    }

    public final void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public final boolean isMusicStoreEnabled() {
        return musicStoreEnabled;
    }

    public final void setMusicStoreEnabled(boolean musicStoreEnabled) {
        this.musicStoreEnabled = musicStoreEnabled;
    }

    public final Vector getGenres() {
        return genres;
    }

    public final void setGenres(Vector genres) {
        this.genres = genres;
    }

    public final Vector getServers() {
        return servers;
    }

    public final void setServers(Vector servers) {
        this.servers = servers;
    }
}
