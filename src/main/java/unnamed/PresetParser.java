/*
 * Reads preset XML into ChannelInfo objects, each with the Genre list and server list nested in
 * its preset element, and appends each finished preset to XmlParser's station vector. startElement
 * fills the preset from attributes and builds the genres and servers as their tags open.
 * endElement attaches each list to the current preset as its enclosing element closes. So genres
 * and servers must sit inside a preset, and the preset is published only on its own end tag. Each
 * start tag first checks DataCache.stopped, so a cancel aborts the parse.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class PresetParser
extends
DefaultHandler {
    private Vector servers;
    private Vector genres;
    private ChannelInfo currentPreset;
    private Genre currentGenre;
    private ListEntry currentServer;

    public PresetParser() {
        this.servers = null;
        this.genres = null;
        this.currentPreset = null;
        this.currentGenre = null;
        this.currentServer = null;
    }

    public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        if (DataCache.stopped) {
            // A stop requested elsewhere surfaces as a SAXException, ending the parse at the next
            // start tag.
            throw new SAXException("sParse");
        } else if (qName.equals("preset")) {
            this.currentPreset = null;
            this.currentPreset = new ChannelInfo();
            this.currentPreset.setCountry(attrs.getValue("country"));
            this.currentPreset.setCountryCode(attrs.getValue("countryCode"));
            LogWriter.logMessage(
                    "COUNTRY_CODE IS:"
                    + this.currentPreset.getCountry());
            this.currentPreset.setDescription(attrs.getValue("description"));
            LogWriter.logMessage(
                    "DESCRIPTION IS:"
                    + this.currentPreset.getDescription());
            attrs.getValue("imgUrl");
            this.currentPreset.setLanguage(attrs.getValue("lang"));
            this.currentPreset.setLanguageCode(attrs.getValue("langCode"));
            this.currentPreset.setLastUpdated(attrs.getValue("lastUpdated"));
            String favoriteFlagValue = attrs.getValue("musicStoreEnabled");
            // Only the exact, case-sensitive value "yes" turns the music store flag on; any other
            // value, "Yes" included, turns it off.
            if (favoriteFlagValue.equals("yes")) {
                this.currentPreset.setMusicStoreEnabled(true);
            } else {
                this.currentPreset.setMusicStoreEnabled(false);
            }
            // The name attribute is stored as the preset's url and the sdsid attribute as its
            // name.
            this.currentPreset.setUrl(attrs.getValue("name"));
            this.currentPreset.setName(attrs.getValue("sdsid"));
            this.currentPreset.setShortDescription(attrs.getValue("shortDesc"));
        } else if (qName.equals("genres")) {
            this.genres = null;
            this.genres = new Vector();
        } else if (qName.equals("genre")) {
            this.currentGenre = null;
            this.currentGenre = new Genre();
            this.currentGenre.setId(attrs.getValue("id"));
            this.currentGenre.setName(attrs.getValue("name"));
            // Genres inside a preset carry no size attribute, so the size is set to 0 explicitly.
            this.currentGenre.setSize(0);
            // Added at its start tag because a genre element carries all its data in attributes.
            this.genres.addElement(this.currentGenre);
        } else if (qName.equals("servers")) {
            this.servers = null;
            this.servers = new Vector();
        } else if (qName.equals("server")) {
            // Each server becomes a ListEntry: the url attribute goes into its name and the
            // bitrate into its index.
            this.currentServer = new ListEntry();
            attrs.getValue("name");
            this.currentServer.setName(attrs.getValue("url"));
            String indexValue = attrs.getValue("bitrate");
            // A missing bitrate leaves the index at the ListEntry default; a non-numeric one ends
            // the parse with a SAXException.
            if (indexValue != null) {
                try {
                    this.currentServer.setIndex(Integer.parseInt(indexValue));
                } catch (NumberFormatException e) {
                    throw new SAXException(e.getMessage());
                }
            }
            this.servers.addElement(this.currentServer);
        }
    }

    public void endElement(String nameSpaceURI, String localName, String qName) {
        if (qName.equals("genres")) {
            // Attaches the finished list to the preset being read, so the genres element must
            // appear inside a preset.
            this.currentPreset.setGenres(this.genres);
        } else if (qName.equals("servers")) {
            this.currentPreset.setServers(this.servers);
        } else if (qName.equals("preset")) {
            // The preset is published only after its nested genres and servers have been attached.
            XmlParser.getStations().addElement(this.currentPreset);
        }
    }
}
