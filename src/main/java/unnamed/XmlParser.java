package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import lombok.SneakyThrows;

/**
 * Parses XML responses with a single shared SAX parser.
 */
public final class XmlParser
{
    private static SAXParser parser;
    private static DefaultHandler listHandler;
    private static DefaultHandler channelListHandler;
    private static Vector stations;
    private static Vector channels;
    private static StationResult parseResult;
    
    private static DefaultHandler parseHandler;
    private static StationInfo result;
    private static DefaultHandler resultHandler;
    private static ChannelCategory item;
    private static DefaultHandler itemHandler;
    private static Vector items;
    private static ChannelSection searchResult;
    private static DefaultHandler searchHandler;
    private static DefaultHandler timestampHandler;
    private static DefaultHandler iridHandler;
    private static String timestamp  = null;
    private static String irid;
    private static boolean resetFound = false;

    public static void initParser() throws ParserConfigurationException, SAXException {
        if (XmlParser.parser == null) {
            XmlParser.parser = SAXParserFactory.newInstance().newSAXParser();
        }
    }
    
    public static void reset() {
        XmlParser.itemHandler = null;
        XmlParser.resultHandler = null;
        XmlParser.searchHandler = null;
        XmlParser.parseHandler = null;
        XmlParser.listHandler = null;
        XmlParser.channelListHandler = null;
        XmlParser.timestampHandler = null;
        XmlParser.iridHandler = null;
        XmlParser.item = null;
        XmlParser.searchResult = null;
        XmlParser.result = null;
        XmlParser.parseResult = null;
        XmlParser.stations = null;
        XmlParser.items = null;
        XmlParser.channels=null;
        XmlParser.timestamp  = null;
        XmlParser.irid = null;
    }
    
    @SneakyThrows
    public static Vector parseStations(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.listHandler == null) {
            XmlParser.listHandler = new PresetParser();
        }
        XmlParser.stations = null;
        XmlParser.stations = new Vector();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.listHandler);
            return XmlParser.stations;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    @SneakyThrows
    public static StationResult parseResult(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.parseHandler == null) {
            XmlParser.parseHandler = new ChannelParser();
        }
        XmlParser.parseResult = null;
        XmlParser.parseResult = new StationResult();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.parseHandler);
            return XmlParser.parseResult;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    @SneakyThrows
    public static StationInfo parseResultHolder(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        XmlParser.items = new Vector();
        if (XmlParser.resultHandler == null) {
            XmlParser.resultHandler = new CountryParser();
        }
        XmlParser.result = null;
        XmlParser.result = new StationInfo();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.resultHandler);
            return XmlParser.result;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    @SneakyThrows
    public static ChannelSection parseSearchResult(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        XmlParser.items = new Vector();
        if (XmlParser.searchHandler == null) {
            XmlParser.searchHandler = new LanguageParser();
        }
        XmlParser.searchResult = null;
        XmlParser.searchResult = new ChannelSection();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.searchHandler);
            return XmlParser.searchResult;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    @SneakyThrows
    public static ChannelCategory parseItem(final String text) throws SAXException, IOException {
        if (text == null) {
            return null;
        }
        XmlParser.items = new Vector();
        if (XmlParser.itemHandler == null) {
            XmlParser.itemHandler = new GenreParser();
        }
        XmlParser.item = null;
        XmlParser.item = new ChannelCategory();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.itemHandler);
            return XmlParser.item;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    public static boolean parseResetIrid(final String text) {
        if (text == null) {
            throw new NullPointerException();
        }
        XmlParser.resetFound = false;
        if (XmlParser.timestampHandler == null) {
            XmlParser.timestampHandler = new SyncLogHandler();
        }
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.timestampHandler);
            if (!XmlParser.resetFound) {
                ReportWriter.deleteReportFiles();
            }
            return XmlParser.resetFound;
        }
        catch (final SAXException ex) {
            return false;
        }
        catch (final IOException ex) {
            return false;
        }
        finally {
            System.gc();
        }
    }
    
    public static String parseIrid(final String text) throws SAXException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.iridHandler == null) {
            XmlParser.iridHandler = new IridHandler();
        }
        XmlParser.irid = null;
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.iridHandler);
            return XmlParser.irid;
        }
        catch (final SAXException ex) {
            return null;
        }
        catch (final IOException ex) {
            return null;
        }
    }

    @SneakyThrows
    public static Vector parseChannels(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.channelListHandler == null) {
            XmlParser.channelListHandler = new AdXmlHandler();
        }
        XmlParser.channels = null;
        XmlParser.channels = new Vector();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.channelListHandler);
            return XmlParser.channels;
        }
        catch (final SAXException e) {
            throw e;
        }
        catch (final IOException e) {
            throw e;
        }
        finally {
            System.gc();
        }
    }
    
    static Vector getStations() {
        return XmlParser.stations;
    }
    
    static StationResult getParseResult() {
        return XmlParser.parseResult;
    }
    
    static StationInfo getResult() {
        return XmlParser.result;
    }
    
    static Vector getItems() {
        return XmlParser.items;
    }
    
    static ChannelSection getSearchResult() {
        return XmlParser.searchResult;
    }
    
    static ChannelCategory getItem() {
        return XmlParser.item;
    }
    
    static String setTimestamp(final String timestamp) {
        return XmlParser.timestamp = timestamp;
    }
    
    static String getTimestamp() {
        return XmlParser.timestamp;
    }
    
    // the argument is ignored; the flag is always set
    static boolean markResetFound(final boolean b) {
        return XmlParser.resetFound = true;
    }
    
    static String setIrid(final String irid) {
        return XmlParser.irid = irid;
    }

    static Vector getChannels() {
        return XmlParser.channels;
    }
}
