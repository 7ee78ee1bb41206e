/*
 * Reads a countries XML response into Country objects and collects them in the shared item vector
 * supplied by XmlParser. Each country element carries all its data in attributes, so startElement
 * builds the Country and appends it at once. Each country end tag hands that same vector to
 * XmlParser's countries object again. Banner and clickthrough-url text goes into the current
 * AdInfo through two flags, and every start tag first checks DataCache.stopped so a cancel aborts
 * the parse.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class CountryParser
extends
DefaultHandler {

    private Vector ads;

    private AdInfo currentAd;

    private Country currentCountry;

    private boolean inBanner;

    private boolean inClickthrough;

    CountryParser() {
        this.ads = null;
        this.currentAd = null;
        this.currentCountry = null;
        this.inBanner = false;
        this.inClickthrough = false;
    }

    public void startElement(String nameSpaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        // A stop set elsewhere surfaces here as a SAXException, which ends the parse at the next
        // start tag.
        if (DataCache.stopped) {
            throw new SAXException("sParse");
        } else if (qName.equals("countries")) {
            // The getOperation attribute is stored as the name of XmlParser's countries object.
            XmlParser.getCountries().setName(attrs.getValue("getOperation"));
            attrs.getValue("nextPage");
            String maxElementValue = attrs.getValue("maxElements");
            // With no maxElements attribute nothing is left to check, so the method returns early.
            if (maxElementValue == null) {
                return;
            }
            try {
                // The value is parsed only to check that it is numeric; a bad value ends the
                // parse.
                Integer.parseInt(maxElementValue);
            } catch (NumberFormatException e) {
                throw new SAXException(e.getMessage());
            }
        } else if (qName.equals("country")) {
            this.currentCountry = null;
            this.currentCountry = new Country();
            this.currentCountry.setId(attrs.getValue("id"));
            this.currentCountry.setName(attrs.getValue("name"));
            // A missing size leaves the Country at its default of 0, while a non-numeric size ends
            // the parse with a SAXException.
            String sizeValue = attrs.getValue("size");
            if (sizeValue != null) {
                try {
                    this.currentCountry.setSize(Integer.parseInt(sizeValue));
                } catch (NumberFormatException e) {
                    throw new SAXException(e.getMessage());
                }
            }

            XmlParser.getItems().addElement(this.currentCountry);
        } else if (qName.equals("advertisements")) {
            this.ads = null;
            this.ads = new Vector();
        } else if (qName.equals("ad")) {
            this.currentAd = null;
            this.currentAd = new AdInfo();
        } else if (qName.equals("banner")) {
            this.inBanner = true;
        } else if (qName.equals("clickthrough-url")) {
            this.inClickthrough = true;
        }
    }

    /**
     * Text can arrive in several chunks, so each chunk is appended to the ad's url.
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
        } else if (qName.equals("country")) {
            // Each country end tag sets the whole shared vector again, so the countries object
            // holds every country read so far.
            XmlParser.getCountries().setItems(XmlParser.getItems());
        }
    }
}
