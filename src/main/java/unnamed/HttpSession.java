/*
 * Wraps one HttpConnection used for either a GET or a file-upload POST. Callers must call open
 * first: getResponseStream and postFile return null while no connection exists, and open does
 * nothing for a null URL. getResponseStream also records the status code and whether the server
 * sent the no-ads header, which getResponseCode and hasNoAds then report. close releases the
 * connection.
 */
package unnamed;

import com.nokia.mid.appl.ira.RadioConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class HttpSession {
    private HttpConnection connection;

    /**
     * Set to -1 by open and replaced only by getResponseStream; postFile never updates it.
     */
    private int responseCode;
    private boolean noAds;

	/**
	 * Built once when the class loads and sent with every request that open prepares.
	 */
	private static final String userAgent =
	    "1.0 " + RadioConfig.platformInfo;

    public final void open(String url) throws IOException {
        if (url == null) {
            return;
        }
        responseCode = -1;
        LogWriter.logMessage("Open http conection:" + url);
        // Opened read-write with timeout exceptions requested, so the same connection serves both
        // the GET path and the POST path.
        connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        connection.setRequestProperty("Accept-Language", RadioConfig.locale);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("X-Nokia-iRAPP-Accept-AdURLs", "no");
        connection.setRequestProperty("X-Nokia-iRAPP-Accept", "audio/mpeg");
    }

    public final DataInputStream getResponseStream() throws IOException {
        if (connection == null) {
            return null;
        }
        connection.setRequestMethod("GET");

        // Reading the status sends the request, so the method and all headers must already be set
        // at this point.
        responseCode = connection.getResponseCode();

        // We must reset the value as this function may
        // be called several times.
        noAds = false;
        String httpTag = connection.getHeaderField("x-nokia-irapp-ad-control");
        if (httpTag != null) {
            // Compared after trimming and lower-casing, so a value like " No-Ads " also turns ads
            // off.
            if (httpTag.trim().toLowerCase().equals("no-ads")) {
                noAds = true;
                LogWriter.logMessage("Find no ad tag.");
            }
        }

        return connection.openDataInputStream();
    }

    public final boolean hasNoAds() {
        return noAds;
    }
    
    public final int getResponseCode() {
        return responseCode;
    }

    public final DataInputStream postFile(String fileName) throws IOException {
        if (connection == null) {
            return null;
        }
        connection.setRequestMethod("POST");

        DataInputStream responseStream = null;
        DataInputStream dis = null;
        DataOutputStream dops = null;
        // fileName is a file URL for Connector.open; when the file is missing, it is closed and
        // null is returned before anything is sent.
        FileConnection fc = (FileConnection) Connector.open(fileName);
        if (!fc.exists()) {
            fc.close();
            return null;
        }
        // Content-Length must be set before the output stream is opened, because opening the
        // stream starts the request.
        connection.setRequestProperty("Content-Length", fc.fileSize() + "");

        try {
            LogWriter.logMessage("Open file:" + fileName);
            dis = fc.openDataInputStream();
            LogWriter.logMessage("Open openDataOutputStream");
            dops = connection.openDataOutputStream();
            int readSize;
            byte[] data = new byte[512];
            // Copies in 512-byte chunks; if a read or write fails, null is returned after the
            // finally block closes the output stream, file and input stream.
            while ((readSize = dis.read(data, 0, data.length)) != -1 ){
                dops.write(data, 0, readSize);
            }
            LogWriter.logMessage("Send data finished.");
        } catch (IOException e) {
            LogWriter.logError(e.getMessage());
            return null;
        } finally {
            if (dops != null) {
                try {
                    dops.close();
                } catch (IOException e) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }
        // Opened only after the finally block has closed the upload stream.
        responseStream = connection.openDataInputStream();

        return responseStream;
    }

    public final void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
