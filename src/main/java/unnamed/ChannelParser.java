/*
 * Builds a Vector of StationItem objects from a channels XML response and hands it, with the
 * response's nextPage value, to the channel list held by XmlParser. The channels start tag creates
 * the vector, each channel start tag builds a StationItem from its attributes, and the matching
 * end tag appends it. Two flags record whether text belongs to a banner or a clickthrough-url
 * element, and characters routes that text into the current AdInfo. Every start tag first checks
 * the shared DataCache.stopped flag, so a cancel aborts the parse at the next element.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ChannelParser
extends
DefaultHandler {
    /**
     * Replaced on each channels start tag and passed on whole when that element closes.
     */
    private Vector channels;
    private Vector ads;
    private Vector bitrates;
    private AdInfo currentAd;
    private StationItem currentChannel;
    private boolean inBanner;
    private boolean inClickthrough;

    public ChannelParser() {
        this.channels = null;
        this.ads = null;
        this.bitrates = null;
        this.currentAd = null;
        this.currentChannel = null;
        this.inBanner = false;
        this.inClickthrough = false;
    }

    public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        // Throwing from a handler is how a stop requested elsewhere ends the SAX parse part way
        // through the document.
        if (DataCache.stopped) {
            throw new SAXException("sParse");
        } else if (qName.equals("advertisements")) {
            this.ads = null;
            this.ads = new Vector();
        } else if (qName.equals("ad")) {
            this.currentAd = null;
            this.currentAd = new AdInfo();
        } else if (qName.equals("channel")) {
            this.currentChannel = null;
            this.currentChannel = new StationItem();
            // The id attribute is stored as the station's url; StationListScreen compares this
            // value with the playing station's name.
            this.currentChannel.setUrl(attrs.getValue("id"));
            this.currentChannel.setName(attrs.getValue("name"));
            this.currentChannel.setTitle(attrs.getValue("shortDesc"));
            attrs.getValue("imgUrl");
        } else if (qName.equals("banner")) {
            this.inBanner = true;
        } else if (qName.equals("clickthrough-url")) {
            this.inClickthrough = true;
        } else if (qName.equals("bitrate")) {
            // Relies on an enclosing bitrates element having opened first, because only that tag
            // creates the vector.
            this.bitrates.addElement(attrs.getValue("value"));
        } else if (qName.equals("bitrates")) {
            this.bitrates = null;
            this.bitrates = new Vector();
        } else if (qName.equals("channels")) {
            this.channels = null;
            this.channels = new Vector();
            attrs.getValue("getOperation");
            XmlParser.getChannelList().setNextPage(attrs.getValue("nextPage"));
            // maxElements and size are parsed only to check that they are numbers and the results
            // are dropped, but a value such as "ten" ends the parse with a SAXException.
            String maxElementValue = attrs.getValue("maxElements");
            if (maxElementValue != null) {
                try {
                    Integer.parseInt(maxElementValue);
                } catch (NumberFormatException e) {
                    throw new SAXException(e.getMessage());
                }
            }

            String sizeValue = attrs.getValue("size");
            if (sizeValue != null) {
                try {
                    Integer.parseInt(sizeValue);
                } catch (NumberFormatException e) {
                    throw new SAXException(e.getMessage());
                }
            }
        }
    }

    /**
     * SAX may split one text node across several calls, so each piece is appended rather than
     * stored.
     */
    public void characters(char[] ch, int start, int length) {
        if (this.inBanner) {
            String url = new String(ch, start, length);
            this.currentAd.appendImageUrl(url);
        } else if (this.inClickthrough) {
            String url = new String(ch, start, length);
            this.currentAd.appendLinkUrl(url);
        }
    }

    public void endElement(String nameSpaceURI, String localName, String qName) {
        if (qName.equals("ad")) {
            this.ads.addElement(this.currentAd);
        } else if (qName.equals("banner")) {
            this.inBanner = false;
        } else if (qName.equals("clickthrough-url")) {
            this.inClickthrough = false;
        } else if (qName.equals("advertisements")) {
        } else if (qName.equals("channel")) {
            // The channel is added only when its element closes, after all its nested bitrate tags
            // have been read.
            this.channels.addElement(this.currentChannel);
        } else if (qName.equals("channels")) {
            // The list is published only once the whole channels element has closed.
            XmlParser.getChannelList().setStations(this.channels);
        }
    }
}
