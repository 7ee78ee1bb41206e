/*
 * Copies the id attribute of every irid element into XmlParser's irid field, so the last one
 * parsed wins.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class IridHandler extends DefaultHandler
{
    // Reads <irid id="..."/>
    
    public final void startElement(final String s, final String s2, final String s3, final Attributes attributes) {
        if (s3.equals("irid")) {
            XmlParser.setIrid(attributes.getValue("id"));
        }
    }
}
