/*
 * Builds AdInfo records from an ad XML stream as a SAX handler. Each "ad" start element opens a
 * fresh record, and text inside "banner" or "clickthrough-url" is passed to that record's image or
 * link URL. The "ad" end element adds the record to the shared list from XmlParser.getAds(). Two
 * flags track which text element is open, and parsing aborts while DataCache.stopped is set.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AdXmlHandler
extends DefaultHandler
{
    private AdInfo currentAd;

    private boolean expectingBanner;
    private boolean expectingClickthrough;

    //-----------------------------------------------------------------------

    public final void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
    {
        // Throwing here is how a stop request cuts a running parse short; the SAXException travels
        // out to whoever started the parse.
        if (DataCache.stopped)
        {
            throw new SAXException("sParse");
        }

        if (qName.equals("ad"))
        {
            currentAd = null;

            currentAd = new AdInfo();

            return;
        }

        if (qName.equals("banner"))
        {
            expectingBanner = true;
            return;
        }

        if (qName.equals("clickthrough-url"))
        {
            expectingClickthrough = true;
        }
    }

    //-----------------------------------------------------------------------

    public final void characters(char[] ch, int start, int length)
    {
        if (expectingBanner)
        {
            String url = new String(ch, start, length);
            // SAX may deliver one element's text in several chunks, so each chunk is handed on as
            // it arrives rather than stored once.
            currentAd.appendImageUrl(url);
            return;
        }

        if (expectingClickthrough)
        {
            String url = new String(ch, start, length);
            currentAd.appendLinkUrl(url);
            return;
        }
    }

    //-----------------------------------------------------------------------

    public final void endElement(String namespaceURI,String localName, String qName)
    {
        if (qName.equals("ad"))
        {
            // The record is added whether or not a banner or link was seen inside it.
            XmlParser.getAds().addElement(currentAd);
            return;
        }

        if (qName.equals("banner"))
        {
            expectingBanner = false;
            return;
        }

        if (qName.equals("clickthrough-url"))
        {
            expectingClickthrough = false;
        }
    }
}
