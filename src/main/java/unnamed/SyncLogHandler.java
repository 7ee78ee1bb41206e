/*
 * Scans a sync-log reply, storing any timestamp value in XmlParser and flagging a reset when a
 * resetIRID element carries the irid from Clock.getIrid().
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class SyncLogHandler extends DefaultHandler
{
    // Handles <timestamp value="..."/> and <resetIRID irid="..."/>
    
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
    throws SAXException
    {
        // Throwing aborts the whole parse once DataCache.stopped is set; parseResetIrid then
        // returns false.
        if (DataCache.stopped) {
            throw new SAXException("sParse");
        }
        if (qName.equals("timestamp")) {
            XmlParser.setTimestamp(attributes.getValue("value"));
            LogWriter.logMessage("send log :" + XmlParser.getTimestamp());
            return;
        }
        if (qName.equals("resetIRID") && Clock.getIrid().equals(attributes.getValue("irid"))) {
            XmlParser.markResetFound(true);
        }
    }
}
