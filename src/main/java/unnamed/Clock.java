/*
 * Static helpers shared across the application: fitting and escaping text, local timestamps,
 * scaling images and setting their alpha, downloading images through a file cache, counting and
 * deleting files, parsing songs, and small settings kept in record stores. File and network reads
 * go through read and close, which turn failures into null or ignored errors. Settings go through
 * load and save, where each value has a fixed record id in its store holding one int or one or two
 * longs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/**
 * Utility functions: text, time, images, cache, stored settings.
 */
public final class Clock {
    private static final String APP_STORE = "IRApp";
    private static final String UPDATE_STORE = "AppUpdate";
    private static final String PRIVACY_STORE = "IRPrivacy";
    private static final int MAX_FAVOURITES = 100;
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Keys of a song's text in the order loadSong expects them; the first must start the string.
     */
    private static final String[] SONG_KEYS = {"name=", ";artist=", ";lastPlayed=", ";station=", ";sid=", ";isOviEnabled="};
    /**
     * Background task started by clearCache; while it is non-null, no second task is started.
     */
    private static Thread thread;

    // ---- text

    public static String truncate(String s, int px, Font font) {
        if (s == null) {
            return "";
        }
        if (font.stringWidth(s) <= px) {
            return s;
        }
        int n = s.length();
        // Width left once the ellipsis is reserved; characters are then dropped from the end until
        // the prefix fits. For example, with px 40 and "..." 9 px wide, the longest prefix of at
        // most 31 px is kept. If the ellipsis alone is wider than px, only "..." is returned.
        px -= font.stringWidth("...");
        while (n > 0 && font.substringWidth(s, 0, n) > px) {
            n--;
        }
        return s.substring(0, n) + "...";
    }

    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                // Tab, newline and carriage return become numeric references (&#9;, &#10;, &#13;);
                // any other character below space is dropped.
                case '\t': case '\n': case '\r': b.append("&#").append((int) c).append(';'); break;
                default:
                    if (c >= ' ') {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            // The UTF-8 bytes are used, or the platform default only if UTF-8 is unsupported. Each
            // byte outside letters, digits and -_.~ becomes %XX in upper-case hex, e.g. a space
            // gives %20 and é gives %C3%A9.
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = s.getBytes();
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
        return b.toString();
    }

    // ---- time: local "yyyy-MM-dd HH:mm:ss"

    public static String timestamp() {
        return format(System.currentTimeMillis());
    }

    private static String format(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            // Calendar.MONTH counts from 0, so field 1 adds one.
            int v = cal.get(fields[i]) + (i == 1 ? 1 : 0);
            if (i > 0) {
                // The separator before field i is character i of this string: '-' before month and
                // day, ' ' before the hour, ':' before minute and second; index 0 is never used.
                b.append("x-- ::".charAt(i));
            }
            if (v < 10) {
                b.append('0');
            }
            b.append(v);
        }
        return b.toString();
    }

    // ---- images

    private static int[] pixels(Image img) {
        int[] p = new int[img.getWidth() * img.getHeight()];
        img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return p;
    }

    public static Image scaleImage(Image img, int h, int w) {
        int sw = img.getWidth();
        int sh = img.getHeight();
        int[] src = pixels(img);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest-neighbour sampling: target (x, y) takes source column x*sw/w and row
                // y*sh/h, so shrinking 100 px to 50 maps column 10 to 20. The result always
                // carries alpha.
                dst[y * w + x] = src[(y * sh / h) * sw + x * sw / w];
            }
        }
        return Image.createRGBImage(dst, w, h, true);
    }

    /** The image with the alpha of argb on every pixel. */
    public static Image applyAlpha(int argb, Image img) {
        int[] p = pixels(img);
        for (int i = 0; i < p.length; i++) {
            // Only the top byte of argb is used; each pixel keeps its own RGB.
            p[i] = (argb & 0xFF000000) | (p[i] & 0xFFFFFF);
        }
        return Image.createRGBImage(p, img.getWidth(), img.getHeight(), true);
    }

    /** The image at url, kept in cacheFile; the cached copy is used unless reload. */
    public static Image loadImage(String url, String cacheFile, boolean reload) {
        // On reload the cache is not read. On a miss, the download replaces any existing cache
        // file; a failed cache write is only logged and the downloaded bytes are still used.
        byte[] data = reload ? null : read(cacheFile);
        if (data == null && (data = read(url)) != null) {
            Connection c = null;
            OutputStream out = null;
            try {
                FileConnection fc = (FileConnection) (c = Connector.open(cacheFile));
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
                out = fc.openOutputStream();
                out.write(data);
            } catch (Exception e) {
                LogWriter.logWarning("Cannot cache image " + cacheFile);
            } finally {
                close(out, c);
            }
        }
        // data is still null when both reads failed; that exception, like bytes that are not an
        // image, yields null.
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // Whole content of a file or of an HTTP GET (status 200 only); null on failure.
    private static byte[] read(String url) {
        Connection c = null;
        InputStream in = null;
        try {
            c = Connector.open(url, Connector.READ);
            if (c instanceof HttpConnection && ((HttpConnection) c).getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = ((InputConnection) c).openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            close(in, c);
        }
    }

    /**
     * Closes the stream, input or output, then the connection; each step swallows its own
     * exception, so the connection is closed even when closing the stream throws. Either argument
     * may be null.
     */
    private static void close(Object stream, Connection c) {
        try {
            if (stream instanceof InputStream) {
                ((InputStream) stream).close();
            } else if (stream != null) {
                ((OutputStream) stream).close();
            }
        } catch (Exception e) {
        }
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }

    // ---- files

    /** Empties the tmp cache (RadioConfig.directories[4]) in the background; directories are kept. */
    public static void clearCache() {
        // thread is cleared only through setThread, so until then further calls start nothing.
        if (thread == null) {
            thread = new Thread(new ShutdownTask());
            thread.start();
        }
    }

    /** Deletes every file in dir and in its sub-directories, keeping the directories. */
    public static void deleteFiles(String dir) {
        walk(dir, true);
    }

    public static void setThread(Thread t) {
        thread = t;
    }

    // Counts (and deletes if asked) the files under dir.
    private static int walk(String dir, boolean delete) {
        int n = 0;
        Connection c = null;
        try {
            c = Connector.open(dir);
            Enumeration e = ((FileConnection) c).list();
            while (e.hasMoreElements()) {
                String name = dir + e.nextElement();
                // Entries ending in '/' are sub-directories; they are walked with the same delete
                // flag and their counts added.
                if (name.endsWith("/")) {
                    n += walk(name, delete);
                    continue;
                }
                n++;
                // A file is counted even when deleting it fails; the failure is logged and the
                // walk goes on.
                if (delete) {
                    Connection f = null;
                    try {
                        f = Connector.open(name);
                        ((FileConnection) f).delete();
                    } catch (Exception ex) {
                        LogWriter.logWarning("Cannot delete " + name);
                    } finally {
                        close(null, f);
                    }
                }
            }
        } catch (Exception ex) {
            // When dir cannot be opened or listed, the count so far is returned.
            LogWriter.logWarning("Cannot list " + dir);
        } finally {
            close(null, c);
        }
        return n;
    }

    /** True when the favourites (all folders) hold MAX_FAVOURITES stations. */
    public static boolean isFavouritesFull() {
        // Every file below the favourites root counts as one station, whatever folder holds it.
        return walk(RadioConfig.directories[3], false) >= MAX_FAVOURITES;
    }

    /** True when the favourites view is inside a sub-folder. */
    public static boolean isInSubFolder() {
        // A null path means no folder is open; a path equal to the root means the top level.
        return RadioControl.favouriteFolderPath != null && !RadioConfig.directories[3].equals(RadioControl.favouriteFolderPath);
    }

    public static void showWaitNote() {
        RadioControl.notifierHolder.showBusy(Texts.get(90));
    }

    /** A recent song from TrackInfo.toString()'s text; null if malformed. */
    public static TrackInfo loadSong(String s) {
        String[] v = new String[SONG_KEYS.length];
        try {
            int start = 0;
            for (int i = 0; i < SONG_KEYS.length; i++) {
                int k = s.indexOf(SONG_KEYS[i], start);
                // Keys must appear in order and the first at index 0; value i-1 is the text
                // between the end of key i-1 and the start of key i.
                if (k < 0 || (i == 0 && k != 0)) {
                    return null;
                }
                if (i > 0) {
                    v[i - 1] = s.substring(start, k);
                }
                start = k + SONG_KEYS[i].length();
            }
            // The last value runs to the next ';', so the text must end with one. A missing ';'
            // makes indexOf give -1 and substring throw; a non-numeric last value fails parseInt;
            // both yield null.
            v[SONG_KEYS.length - 1] = s.substring(start, s.indexOf(';', start));
            TrackInfo t = new TrackInfo();
            t.setName(v[0]);
            t.setArtist(v[1]);
            t.setLastPlayed(v[2]);
            t.setStation(v[3]);
            t.setSid(v[4]);
            t.setOviEnabled(Integer.parseInt(v[5]));
            return t;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- ids and device

    /** The stored IRID ("IRApp" record 2), "" when none. */
    public static String getIrid() {
        String irid = RadioDataService.loadIrid();
        return irid == null ? "" : irid;
    }

    /** An anonymous device id: a 64-bit hash of the IMEI in hex, "" without IMEI. */
    public static String toDeviceId(String imei) {
        if (imei == null) {
            return "";
        }
        long h = 1125899906842597L;
        for (int i = 0; i < imei.length(); i++) {
            // Polynomial hash with multiplier 31 from a fixed start value; overflow wraps, and the
            // sign bit is cleared so the hex text never has a minus sign.
            h = 31 * h + imei.charAt(i);
        }
        return Long.toString(h & Long.MAX_VALUE, 16);
    }

    /** 0 gprs, 1 cdma, 2 wlan, from com.nokia.network.access (wlan when unset). */
    public static int getNetworkMode() throws IOException {
        String s = System.getProperty("com.nokia.network.access");
        // A missing property counts as wlan; otherwise a value containing cdma gives 1 and any
        // other value 0.
        if (s == null || s.startsWith("wlan")) {
            return 2;
        }
        return s.indexOf("cdma") >= 0 ? 1 : 0;
    }

    /** False only when the JAD sets IRA_&lt;app&gt; to false. */
    public static boolean isAppEnabled(String app) throws IOException {
        // A missing property also counts as enabled.
        return !"false".equals(InternetRadio.instance.getAppProperty("IRA_" + app));
    }

    // ---- record stores

    private static DataInputStream load(String store, int id) {
        RecordStore rs = null;
        try {
            // Opened without create, so a missing store or record returns null, and the callers'
            // catch blocks fall back to their defaults. The stream reads the byte array returned
            // by getRecord, so closing the store afterwards does not affect it.
            rs = RecordStore.openRecordStore(store, false);
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // rs is null when opening failed; the resulting exception is ignored.
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // Stores a as an int (len 4), a as a long (len 8) or a and b as longs (len 16).
    private static void save(String store, int id, long a, long b, int len) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            if (len == 4) {
                out.writeInt((int) a);
            } else {
                out.writeLong(a);
                if (len == 16) {
                    out.writeLong(b);
                }
            }
            byte[] data = bos.toByteArray();
            rs = RecordStore.openRecordStore(store, true);
            // Record ids start at 1 and grow by one per add, so copies of data are added until id
            // exists; an empty store with id 3 gets records 1 to 3, then setRecord writes id. Any
            // failure is logged, not thrown.
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(data, 0, data.length);
            }
            rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            LogWriter.logError(store + " " + id + ": " + e);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static int getVolume() {
        try {
            return load(APP_STORE, 1).readInt();
        } catch (Exception e) {
            // Used when the store or record is missing or too short.
            return 9;
        }
    }

    public static void saveVolume(int volume) {
        save(APP_STORE, 1, volume, 0, 4);
    }

    /** "IRApp" record 3: 0 while nothing has played in this run, else the time playing last started. */
    public static void setIdle(boolean idle) {
        save(APP_STORE, 3, idle ? 0 : System.currentTimeMillis(), 0, 8);
    }

    /** True once the privacy notice is accepted; pending is the notice flag when none is stored. */
    public static boolean isPrivacyAccepted(boolean pending) {
        try {
            // A stored nonzero int means the notice is still pending; without a record, the
            // caller's value decides.
            pending = load(PRIVACY_STORE, 1).readInt() != 0;
        } catch (Exception e) {
        }
        return !pending;
    }

    /** Stores the privacy notice flag: false = accepted, never shown again. */
    public static void setPrivacyPending(boolean pending) {
        save(PRIVACY_STORE, 1, pending ? 1 : 0, 0, 4);
    }

    // "AppUpdate" record 1 (as SelfUpdater): long last check time (ms), long interval (s).

    public static String getLastCheckText() {
        long t = 0;
        try {
            t = load(UPDATE_STORE, 1).readLong();
        } catch (Exception e) {
        }
        // 0 means no check was stored; the first 16 characters drop the seconds, keeping date,
        // hour and minute.
        return t == 0 ? null : format(t).substring(0, 16);
    }

    public static void setLastCheckTime(long time) {
        // Default interval of 604800 s (7 days), used when no record or no interval is stored; an
        // existing interval is kept and only the check time is replaced.
        long interval = 604800;
        try {
            DataInputStream in = load(UPDATE_STORE, 1);
            in.readLong();
            interval = in.readLong();
        } catch (Exception e) {
        }
        save(UPDATE_STORE, 1, time, interval, 16);
    }
}
