/*
 * Parses XML replies held in strings into result objects, using one SAXParser made by initParser
 * and a lazily built handler per reply type. Each parse method replaces its static result field,
 * runs the parser with its handler and returns that field. The getters at the bottom expose the
 * fields while a parse runs, and SyncLogHandler and IridHandler call the setters. initParser must
 * run before any parse, because parser stays null until then; reset drops the handlers and results
 * but keeps the parser.
 */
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
    /**
     * Shared by every parse method, so one parse must finish before the next one starts.
     */
    private static SAXParser parser;
    private static DefaultHandler presetHandler;
    private static DefaultHandler adHandler;
    private static Vector stations;
    private static Vector ads;
    private static StationResult channelList;
    
    private static DefaultHandler channelHandler;
    private static StationInfo countries;
    private static DefaultHandler countryHandler;
    private static ChannelCategory genres;
    private static DefaultHandler genreHandler;
    /**
     * Replaced before parsing by the country, language and genre methods; the other parse methods
     * leave it as it is.
     */
    private static Vector items;
    private static ChannelSection languages;
    private static DefaultHandler languageHandler;
    private static DefaultHandler timestampHandler;
    private static DefaultHandler iridHandler;
    private static String timestamp  = null;
    private static String irid;
    /**
     * Set to true only by markResetFound and cleared at the start of parseResetIrid.
     */
    private static boolean resetFound = false;

    public static void initParser() throws ParserConfigurationException, SAXException {
        // A second call does nothing, so the first parser is kept.
        if (XmlParser.parser == null) {
            XmlParser.parser = SAXParserFactory.newInstance().newSAXParser();
        }
    }
    
    /**
     * resetFound and the parser are left as they are; handlers are rebuilt on the next parse of
     * their kind.
     */
    public static void reset() {
        XmlParser.genreHandler = null;
        XmlParser.countryHandler = null;
        XmlParser.languageHandler = null;
        XmlParser.channelHandler = null;
        XmlParser.presetHandler = null;
        XmlParser.adHandler = null;
        XmlParser.timestampHandler = null;
        XmlParser.iridHandler = null;
        XmlParser.genres = null;
        XmlParser.languages = null;
        XmlParser.countries = null;
        XmlParser.channelList = null;
        XmlParser.stations = null;
        XmlParser.items = null;
        XmlParser.ads=null;
        XmlParser.timestamp  = null;
        XmlParser.irid = null;
    }
    
    /**
     * A null text throws NullPointerException, and the string is turned into bytes with the
     * platform default charset. SAX and IO errors pass straight to the caller, and the stations
     * field keeps whatever was added before the error.
     */
    @SneakyThrows
    public static Vector parseStations(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.presetHandler == null) {
            XmlParser.presetHandler = new PresetParser();
        }
        // Replaced before parsing so that getStations shows a fresh list during the parse, not the
        // previous result.
        XmlParser.stations = null;
        XmlParser.stations = new Vector();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.presetHandler);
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
    
    /**
     * Same flow as parseStations, with a fresh StationResult that getChannelList exposes during
     * the parse.
     */
    @SneakyThrows
    public static StationResult parseChannelList(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.channelHandler == null) {
            XmlParser.channelHandler = new ChannelParser();
        }
        XmlParser.channelList = null;
        XmlParser.channelList = new StationResult();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.channelHandler);
            return XmlParser.channelList;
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
    
    /**
     * Also replaces the items vector read through getItems, then parses into a fresh StationInfo.
     */
    @SneakyThrows
    public static StationInfo parseCountries(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        XmlParser.items = new Vector();
        if (XmlParser.countryHandler == null) {
            XmlParser.countryHandler = new CountryParser();
        }
        XmlParser.countries = null;
        XmlParser.countries = new StationInfo();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.countryHandler);
            return XmlParser.countries;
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
    
    /**
     * Same flow as parseCountries, with a fresh ChannelSection and a fresh items vector.
     */
    @SneakyThrows
    public static ChannelSection parseLanguages(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        XmlParser.items = new Vector();
        if (XmlParser.languageHandler == null) {
            XmlParser.languageHandler = new LanguageParser();
        }
        XmlParser.languages = null;
        XmlParser.languages = new ChannelSection();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.languageHandler);
            return XmlParser.languages;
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
    
    /**
     * Unlike the other parse methods, a null text returns null instead of throwing.
     */
    @SneakyThrows
    public static ChannelCategory parseGenres(final String text) throws SAXException, IOException {
        if (text == null) {
            return null;
        }
        XmlParser.items = new Vector();
        if (XmlParser.genreHandler == null) {
            XmlParser.genreHandler = new GenreParser();
        }
        XmlParser.genres = null;
        XmlParser.genres = new ChannelCategory();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.genreHandler);
            return XmlParser.genres;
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
    
    /**
     * Returns true only when the whole reply parses and has a resetIRID element whose irid equals
     * Clock.getIrid(); any timestamp element is stored as a side effect.
     */
    public static boolean parseResetIrid(final String text) {
        if (text == null) {
            throw new NullPointerException();
        }
        // Cleared first because markResetFound only ever sets it, so a value from an earlier call
        // would otherwise carry over.
        XmlParser.resetFound = false;
        if (XmlParser.timestampHandler == null) {
            XmlParser.timestampHandler = new SyncLogHandler();
        }
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.timestampHandler);
            // Report files are deleted only after a complete parse with no matching reset; a parse
            // error, including the abort SyncLogHandler raises when stopped, returns false and
            // keeps them.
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
    
    /**
     * Returns the id of the last irid element. It returns null if there is no such element, if the
     * element lacks the id attribute, or on any parse or read error.
     */
    public static String parseIrid(final String text) throws SAXException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.iridHandler == null) {
            XmlParser.iridHandler = new IridHandler();
        }
        // Cleared so that a failed parse, or one with no irid element, cannot return the id from a
        // previous call.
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

    /**
     * Same flow as parseStations, with a fresh vector that getAds exposes during the parse.
     */
    @SneakyThrows
    public static Vector parseAds(final String text) throws SAXException, IOException {
        if (text == null) {
            throw new NullPointerException();
        }
        if (XmlParser.adHandler == null) {
            XmlParser.adHandler = new AdXmlHandler();
        }
        XmlParser.ads = null;
        XmlParser.ads = new Vector();
        try {
            XmlParser.parser.parse(new ByteArrayInputStream(text.getBytes()), XmlParser.adHandler);
            return XmlParser.ads;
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
    
    /**
     * Each accessor returns the object that the current or last parse of its kind is filling.
     */
    static Vector getStations() {
        return XmlParser.stations;
    }
    
    static StationResult getChannelList() {
        return XmlParser.channelList;
    }
    
    static StationInfo getCountries() {
        return XmlParser.countries;
    }
    
    static Vector getItems() {
        return XmlParser.items;
    }
    
    static ChannelSection getLanguages() {
        return XmlParser.languages;
    }
    
    static ChannelCategory getGenres() {
        return XmlParser.genres;
    }
    
    /**
     * Setters return the value they store and are called while a parse is running.
     */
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

    static Vector getAds() {
        return XmlParser.ads;
    }
}
