/*
 * Opens a raw socket to the host of an HTTP stream URL and sends a GET request built from the URL
 * path and the configured headers. It then hands out the socket's input stream for reading the
 * stream. connect must run before getRadioStream, and reconnect repeats both using the last URL.
 * close releases the stream and socket and clears them, so getRadioStream then returns null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.nokia.mid.appl.ira.RadioConfig;

import lombok.SneakyThrows;

public final class RadioConnection {
    private String      url;
    private String      path;
    private SocketConnection connection;
    private DataInputStream  inputStream;
    private String      requestHeader;
    private String      hostUrl;

    /**
     * A null URL, or one without "//", raises IllegalArgumentException before any socket is
     * opened; an IOException from opening or writing the socket is printed and rethrown.
     */
    @SneakyThrows
    public final void connect(final String url) {
        LogWriter.logMessage("Url is:" + url);
        if (url == null) {
        	LogWriter.logMessage("url is null....");
            throw new IllegalArgumentException("No url");
        }
        this.url = url;
        this.url = this.url.trim();
        final StringBuffer hostBuffer = new StringBuffer("socket:");
        final int hostStart = this.url.indexOf("//");
        if (-1 == hostStart) {
        	LogWriter.logMessage("Can't find \"//\" in url.");
            throw new IllegalArgumentException("Can't find \"//\" in url.");
        }
        LogWriter.logMessage("url is:" + this.url);
        LogWriter.logMessage("hoseStart is:" + hostStart);
        final String hostTmp = this.url.substring(hostStart, this.url.length());
        final int hostEnd = hostTmp.indexOf("/", 2);
        LogWriter.logMessage("hostTmp is" + hostTmp);
        LogWriter.logMessage("HostEnd is" + hostEnd);
        if (hostEnd != -1) {
            hostBuffer.append(hostTmp.substring(0, hostEnd));
            this.path = hostTmp.substring(hostEnd, hostTmp.length());
        }
        else {
            hostBuffer.append(hostTmp);
            this.path = null;
        }
        if (hostBuffer.toString().indexOf(":", "socket:".length()) == -1) {
            hostBuffer.append(":80");
        }
        final StringBuffer headerBuffer = new StringBuffer();
        LogWriter.logMessage("Host is :" + hostBuffer + "\nChannel is:" + this.path);
        headerBuffer.append("GET ");
        // An empty or absent path is requested as "/".
        if (this.path != null && this.path.length() != 0) {
            headerBuffer.append(this.path);
            headerBuffer.append(" ");
        }
        else {
            headerBuffer.append("/ ");
        }
        headerBuffer.append(RadioConfig.httpHeaders);
        headerBuffer.append("\r\n\r\n");
        this.requestHeader = headerBuffer.toString();
        LogWriter.logMessage("radioHeader is:" + headerBuffer.toString());
        this.hostUrl = hostBuffer.toString();
        DataOutputStream dataOutputStream = null;
        try {
        	LogWriter.logMessage("url is:" + this.hostUrl);
            // The true flag lets Connector raise timeout exceptions.
            this.connection = (SocketConnection)Connector.open(this.hostUrl, Connector.READ_WRITE, true);
            dataOutputStream = this.connection.openDataOutputStream();
            dataOutputStream.write(this.requestHeader.getBytes());
            dataOutputStream.close();
            LogWriter.logMessage("send header finish");
        }
        catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Also reached when the write fails, so the output stream is closed on every path;
            // System.gc then requests a collection.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                }
                catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
            System.gc();
        }
    }
    
    /**
     * Reuses the URL stored by the last connect; before any connect that URL is null and connect
     * throws IllegalArgumentException.
     */
    public final DataInputStream reconnect() throws IOException {
    	LogWriter.logMessage("RadioConnection.java reConnect() start...");
        this.connect(this.url);
        return this.getRadioStream();
    }
    
    public final DataInputStream getRadioStream() throws IOException {
    	LogWriter.logMessage("Get radioStream() Start...");
    	LogWriter.logMessage("Open radio connection...");
        // connection is null before connect and after close, and then null is returned instead of
        // a stream.
        if (this.connection != null) {
            this.inputStream = this.connection.openDataInputStream();
    		LogWriter.logMessage("Open radio connection finished...");
            return this.inputStream;
        }
        LogWriter.logMessage("getRadioStream error: connection is null.");
        return null;
    }
    
    public final void close() {
        try {
            // If closing the input stream throws, the socket close is skipped, but both fields are
            // still cleared below.
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            if (this.connection != null) {
                this.connection.close();
            }
        }
        catch (final IOException ex) {
            ex.printStackTrace();
        }
        this.inputStream = null;
        this.connection = null;
        LogWriter.logMessage("close connection finished.");
    }

}
