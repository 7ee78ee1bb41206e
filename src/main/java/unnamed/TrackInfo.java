/*
 * Holds one track's name, artist, station, sid, lastPlayed time and an integer Ovi flag.
 * isSameTrack compares name, artist and station, and toString writes each field as a key=value
 * pair. Album and genre always come back as empty strings.
 */
package unnamed;

public final class TrackInfo {
    private String name;

    private String artist;

    private String lastPlayed;

    private String station;

    private String sid;

    private int oviEnabled;

    public TrackInfo() {
        // Every string field except lastPlayed starts as an empty string, so isSameTrack works on
        // a fresh object; lastPlayed stays null until it is set.
        name = "";
        artist = "";
        station = "";
        sid = "";
        oviEnabled = 0;   
    }

    public int getOviEnabled() {
        return oviEnabled;
    }

    public void setOviEnabled(int oviEnabled) {
        this.oviEnabled = oviEnabled;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(String lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getStation() {
        return station;
    }

    // the stream's metadata gives only artist and title: album and genre are not known
    public String getAlbum() {
        return "";
    }

    public String getGenre() {
        return "";
    }

    /**
     * Equal only when name, artist and station all match; sid, lastPlayed and the Ovi flag are
     * ignored. track must not be null.
     */
    public boolean isSameTrack(final TrackInfo track) {
        return track.name.equals(this.name) && track.artist.equals(this.artist)
               && track.station.equals(this.station) ? true : false;
    }

    /**
     * Returns the identity hash inherited from Object, so two matching tracks usually hash
     * differently, and equals is not overridden.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Null fields are written as empty values, so a fresh track gives
     * "name=;artist=;lastPlayed=;station=;sid=;isOviEnabled=0;".
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("name=");
        if (this.name != null) {
            b.append(this.name);
        }
        b.append(";");
        b.append("artist=");
        if (this.artist != null) {
            b.append(this.artist);
        }
        b.append(";");
        b.append("lastPlayed=");
        if (this.lastPlayed != null) {
            b.append(this.lastPlayed);
        }
        b.append(";");
        b.append("station=");
        if (this.station != null) {
            b.append(this.station);
        }
        b.append(";");
        b.append("sid=");
        if (this.sid != null) {
            b.append(this.sid);
        }
        b.append(";");
        b.append("isOviEnabled=");
        b.append(this.oviEnabled);
        b.append(";");
        return b.toString();
    }
}
