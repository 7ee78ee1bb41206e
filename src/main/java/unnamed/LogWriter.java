/*
 * Writes log lines to standard error and, once openLog has run with a non-empty
 * RadioControl.logFilePath, also to that file. Each line is a level word, then Clock.timestamp(),
 * a tab and the message in braces. Lines in the file end with CR LF. Before openLog, or when it
 * fails, lines go only to standard error.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class LogWriter {

    private static DataOutputStream logStream = null;
    private static FileConnection logFile = null;

    /**
     * Deletes any existing file so each run starts with an empty log. It then creates the file,
     * closes that connection and reopens the path as a data output stream. A null or empty path
     * leaves file logging off.
     */
    public static void openLog() {
        if (RadioControl.logFilePath == null || RadioControl.logFilePath.length() == 0) {
            return;
        }
        try {
            System.out.println("Logth path:"+RadioControl.logFilePath);
           logFile = (FileConnection) Connector.open(RadioControl.logFilePath);
            if(logFile.exists()) {
                logFile.delete();
            }
            logFile.create();
            logFile.close();
            logStream = Connector.openDataOutputStream(RadioControl.logFilePath);
        } catch (IOException ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void closeLog() {
        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (logFile != null) {
            try {
                logFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logError(String msg) {
        String errorLine = "ERROR: " + Clock.timestamp() + "\t{" + msg + "}";
        System.err.println(errorLine);
        writeLine(errorLine);
    }

    public static void logWarning(String msg) {
        String errorLine = "WARING: " + Clock.timestamp() + "\t{" + msg + "}";
        System.err.println(errorLine);
        writeLine(errorLine);
    }

    public static void logMessage(String msg) {
        String errorLine = "MESSAGE: " + Clock.timestamp() + "\t{" + msg + "}";
        System.err.println(errorLine);
        writeLine(errorLine);
    }

    /**
     * Bytes use the platform default encoding. On an I/O error the stack trace is printed and that
     * line is lost.
     */
    private static void writeLine(String msg) {
        if (logStream != null) {
            try {
                logStream.write(msg.getBytes());
                logStream.write("\r\n".getBytes());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }
}
