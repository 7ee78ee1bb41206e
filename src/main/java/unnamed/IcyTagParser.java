/*
 * Holds the shared lookup thread that runs a SongInfoTask for a metadata string, splits
 * semicolon-separated tag lines into a Vector, and writes track entries to the file at
 * RadioConfig.directories[15]. lookupThread is a static field: while it holds any thread, whether
 * finished or not, startFetch starts nothing. A null metadata string is also ignored.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.nokia.mid.appl.ira.RadioConfig;

public final class IcyTagParser {
    public static Thread lookupThread;

    public static void startFetch(String metadata) {
        if (null != metadata && null == lookupThread) {
            lookupThread = new Thread(new SongInfoTask(metadata));
            lookupThread.start();
        }
    }

    static Vector parseTags(String tags) {
        return splitTags(tags);
    }

    // Splits a ';'-separated line; text after the last ';' is not kept.
    private static Vector splitTags(String tagsLine) {
        if (tagsLine == null) {
            return null;
        }

        Vector parsedTags = null;
        try {
            parsedTags = new Vector();
            String tmp = tagsLine;
            int index = 0;
            while (-1 != (index = tmp.indexOf(";"))) {
                LogWriter.logMessage("!!!!!!!!!! {" + tmp.substring(0, index) + "}");
                parsedTags.addElement(tmp.substring(0, index));
                tmp = tmp.substring(index + 1);
            }
        } catch (Exception ex) {
            LogWriter.logMessage("Error while getInlineIcyTags(byte[] tagsBuf):" + ex.getMessage());
            ex.printStackTrace();
        }
        return parsedTags;
    }

    public static void saveRecentSongs(Vector data) {
        FileConnection fc = null;
        DataOutputStream out = null;
        // data must be non-null, and every element must be a TrackInfo. The enumeration and the
        // cast are outside the IOException handler.
        Enumeration en = data.elements();
        try {
            fc = (FileConnection) Connector.open(RadioConfig.directories[15]);
            // Any existing file is deleted and a new one created, so the file holds only this
            // list.
            if (fc.exists()) {
                fc.delete();
            }

            fc.create();
            // The file was just created, so its size is 0 and writing starts at the beginning.
            out = new DataOutputStream(fc.openOutputStream(fc.fileSize()));
            while (en.hasMoreElements()) {
                TrackInfo tit = (TrackInfo) en.nextElement();
                // writeUTF puts a two-byte length before each entry's encoded text, so entries can
                // be read back one by one.
                out.writeUTF(tit.toString());
            }
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Stream and connection are closed separately, so a failure closing one still lets the
            // other close.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    LogWriter.logMessage("Fail to close outputStreame");
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception ex) {
                    LogWriter.logMessage("Writing failed to close file");
                }
            }
        }
    }
}
