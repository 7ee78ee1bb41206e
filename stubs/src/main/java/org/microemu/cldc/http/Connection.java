/*
 * Stand-in for MicroEmulator's http:// connection (also the base of its https:// one), placed before
 * MicroEmulator on the classpath. MIDP's openInputStream() gives the response body whatever the status;
 * MicroEmulator's throws for an error status. Everything else is MicroEmulator's behaviour.
 */
package org.microemu.cldc.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.io.HttpConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements HttpConnection, ConnectionImplementation {

    protected URLConnection cn;

    protected boolean connected = false;

    protected static boolean allowNetworkConnection = true;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!isAllowNetworkConnection()) {
            throw new IOException("No network");
        }
        URL url;
        try {
            url = new URL(name);
        } catch (MalformedURLException e) {
            throw new IOException(e.toString());
        }
        cn = url.openConnection();
        cn.setDoOutput(true);
        if (cn instanceof HttpURLConnection) {
            ((HttpURLConnection) cn).setInstanceFollowRedirects(false);
        }
        return this;
    }

    private void opened() throws IOException {
        if (cn == null) {
            throw new IOException();
        }
    }

    private URLConnection connectedCn() throws IOException {
        opened();
        if (!connected) {
            cn.connect();
            connected = true;
        }
        return cn;
    }

    private HttpURLConnection http() {
        return cn instanceof HttpURLConnection ? (HttpURLConnection) cn : null;
    }

    public void close() throws IOException {
        if (http() != null) {
            http().disconnect();
        }
        cn = null;
    }

    private URL url() {
        return cn == null ? null : cn.getURL();
    }

    public String getURL() {
        return cn == null ? null : url().toString();
    }

    public String getProtocol() {
        return "http";
    }

    public String getHost() {
        return cn == null ? null : url().getHost();
    }

    public String getFile() {
        // java.net's URL.getFile keeps the query, so for "/a?b=1" this gives "/a?b=1", where
        // MIDP's getFile gives the path "/a" alone.
        return cn == null ? null : url().getFile();
    }

    public String getRef() {
        return cn == null ? null : url().getRef();
    }

    public String getQuery() {
        // Always null, unlike MIDP, which returns the query part of the URL. Here the query comes
        // back as part of getFile instead.
        return null;
    }

    public int getPort() {
        if (cn == null) {
            return -1;
        }
        int port = url().getPort();
        return port == -1 ? 80 : port;
    }

    public String getRequestMethod() {
        return http() == null ? null : http().getRequestMethod();
    }

    public void setRequestMethod(String method) throws IOException {
        opened();
        if (method.equals("POST")) {
            cn.setDoOutput(true);
        }
        if (http() != null) {
            http().setRequestMethod(method);
        }
    }

    public String getRequestProperty(String key) {
        return cn == null ? null : cn.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        if (cn == null || connected) {
            throw new IOException();
        }
        cn.setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException {
        connectedCn();
        return http() == null ? -1 : http().getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        connectedCn();
        return http() == null ? null : http().getResponseMessage();
    }

    public long getExpiration() throws IOException {
        return connectedCn().getExpiration();
    }

    public long getDate() throws IOException {
        return connectedCn().getDate();
    }

    public long getLastModified() throws IOException {
        return connectedCn().getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return connectedCn().getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return connectedCn().getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return connectedCn().getHeaderFieldDate(name, def);
    }

    // java.net counts the status line as header 0, MIDP does not
    private int index(int n) {
        return cn.getHeaderFieldKey(0) == null && cn.getHeaderField(0) != null ? n + 1 : n;
    }

    public String getHeaderField(int n) throws IOException {
        return connectedCn().getHeaderField(index(n));
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return connectedCn().getHeaderFieldKey(index(n));
    }

    public InputStream openInputStream() throws IOException {
        opened();
        connected = true;
        try {
            return cn.getInputStream();
        } catch (IOException e) {
            HttpURLConnection h = http();
            if (h == null) {
                throw e;
            }
            InputStream in = h.getErrorStream();
            if (in != null) {
                return in;
            }
            if (h.getResponseCode() < 400) {
                throw e;
            }
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        opened();
        connected = true;
        return cn.getOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public String getType() {
        try {
            return getHeaderField("content-type");
        } catch (IOException e) {
            return null;
        }
    }

    public String getEncoding() {
        try {
            return getHeaderField("content-encoding");
        } catch (IOException e) {
            return null;
        }
    }

    public long getLength() {
        try {
            // URLConnection.getHeaderFieldInt falls back to the default when the value does not
            // parse as an int. So a body longer than Integer.MAX_VALUE bytes reports -1, where
            // MIDP's getLength returns the long length.
            return getHeaderFieldInt("content-length", -1);
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean isAllowNetworkConnection() {
        return allowNetworkConnection;
    }

    public static void setAllowNetworkConnection(boolean allow) {
        allowNetworkConnection = allow;
    }
}
