/*
 * Holds constants computed once when the class is loaded: medium and small fonts in the default
 * face and style, text direction taken from Texts, system properties for locale, platform, device
 * and network, an HTTP request header block, and the paths of the private storage tree.
 */
package com.nokia.mid.appl.ira;

import javax.microedition.lcdui.Font;

import unnamed.Clock;

public final class RadioConfig {

    public static final Font titleFont = Font.getFont(Font.getDefaultFont().getFace(), Font.getDefaultFont().getStyle(), Font.SIZE_MEDIUM);
    public static final Font subtitleFont = Font.getFont(Font.getDefaultFont().getFace(), Font.getDefaultFont().getStyle(), Font.SIZE_SMALL);
    /**
     * Fixed at class load: true when Texts entry 9 is "0". Later Texts.release calls do not change
     * it.
     */
    public static final boolean leftToRight = Texts.get(9).equals("0");
    public static final String locale = System.getProperty("microedition.locale");
    public static final String platformInfo = System.getProperty("microedition.platform") + " " +
            System.getProperty("microedition.configuration");
    /**
     * Starts with the protocol version, so the method and path must be written before it. Each
     * line ends in CRLF, but the blank line that closes the headers is not included.
     */
    public static final String httpHeaders = "HTTP/1.0\r\nAccept: */*\r\nicy-metadata: 1\r\nUltravox-transport-type: TCP\r\nConnection: close\r\nUser-Agent: " +
            platformInfo + "\r\n";
    public static final String deviceId = Clock.toDeviceId(System.getProperty("com.nokia.mid.imei"));
    public static final String mobileNetworkCode = System.getProperty("com.nokia.mid.mnc");
    public static final String privateDir = System.getProperty("fileconn.dir.private");    // MUST end with slash
    /**
     * All paths below are built from this value when the class loads, so reassigning it later does
     * not change them.
     */
    private static String tmpDir = privateDir + "tmp/";
    /**
     * Because the paths are joined by plain concatenation, privateDir must end with a slash. The
     * log and "recent" entries have no trailing slash.
     */
    public static final String[] directories = {
        privateDir,
        privateDir + "image/",
        privateDir + "aduio/",
        privateDir + "favourite/",
        tmpDir,
        tmpDir + "dir_genres/",
        tmpDir + "dir_countries/",
        tmpDir + "dir_languages/",
        tmpDir + "dir_hotpicks/",
        tmpDir + "dir_presets/",
        tmpDir + "dir_search/",
        tmpDir + "UsageReport",
        tmpDir + "SessionLog",
        tmpDir + "BrowseLog",
        tmpDir + "NmsLog",
        privateDir + "recent"
    };
    public static final String adImageTypeDir = privateDir + "image/" + "ADImage_type";
    public static final String adImageStationDir = privateDir + "image/" + "ADImage_station";

}
