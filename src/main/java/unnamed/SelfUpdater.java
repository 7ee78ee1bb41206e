package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This is the class responsible for the auto-update of the application.
 * Reading the stored properties to see if the update is required.
 * Invoking the service to get the response.
 */
public final class SelfUpdater extends Thread {

    /**
     * The instance of SelfUpdater .
     */
    private static SelfUpdater instance;
    /**
     * Flag to say the checking is finished.
     */
    private boolean finished = false;
    /**
     * Last checking update date.
     */
    private static long lastCheckTime;
    /**
     * Interval between update checks, in seconds.
     */
    private static long checkInterval = 604800;

    /**
     * MIDlet instance for getting properties.
     */
    private static MIDlet midlet;
    /**
     * The update information.
     */
    private static UpdateInfo updateInfo;
    /**
     * The connection instance
     */
    private static Connection connection;
    /**
     * The URL to open the connection.
     */
    private static String updateUrl;

    /**
     * Gets the instance of SelfUpdater.
     *
     * @return The unique instance of SelfUpdater.
     */
    public static SelfUpdater getInstance() {
        // Not synchronized, so the first call is expected to come from one thread.
        if (instance == null) {
            instance = new SelfUpdater();
        }
        return instance;
    }

    /**
     * Sets the midlet instance of the application.
     *
     * @param a_midlet The midlet instance.
     */
    public static void setMidlet(final MIDlet  a_midlet){
        // This must be set before requestUpdateInfo. With no MIDlet, reading the update property
        // fails and the request ends with null info.
        midlet = a_midlet;
    }

    /**
     * Sets the flag reseting it and the updateInfo instance.
     */
    public final void reset() {
        // Wakes any thread waiting on this updater. finished goes back to false, so isFinished
        // reports false until the next request completes.
        wakeUp();
        finished = false;
        updateInfo = null;
    }

    /**
     * Returns the finished flag.
     *
     * @return True if the checking is finished, otherwise false.
     */
    public final boolean isFinished() {
        return finished;
    }
    /**
     * Runs the actual code.
     *
     */
    public final void run() {
        // Loads the stored state, and requests update info only when the interval has passed or no
        // check was ever stored. finished is always set at the end, even after an exception.
        try {
            System.out.println("checkForUpdate() run update");
            long    now = 0;

            loadStoredState();

            // if interval exceeded
            // or it is first startup
            now  = System.currentTimeMillis();

            // checkInterval is in seconds, so it is multiplied by 1000 to compare with
            // milliseconds. The default of 604800 seconds is 7 days. A lastCheckTime of 0 means no
            // check has been stored.
            if (now - lastCheckTime >= (checkInterval * 1000)
                    || lastCheckTime == 0) {

                long delay = 0;

                System.out.println("checkForUpdate() wait before update "
                    + "check for "
                    + delay
                    + " millis");
                Thread.sleep(delay);

                System.out.println("checkForUpdate()->makeUpdateRequest");
                // Request update info
                requestUpdateInfo(true);

                // Reset last check time
                lastCheckTime = System.currentTimeMillis();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // Store updated values to recordstore
                RecordStore rs = null;
                try {
                    System.out.println("SelfUpdater.storeUpdateVariables() "
                        + "storing ...");
                    // writing latest update check time (time when update check
                    // was done)
                    dos.writeLong(lastCheckTime);
                    // writing interval used when checking for new updates
                    dos.writeLong(checkInterval);

                    byte[] buffer = baos.toByteArray();
                    rs = RecordStore.openRecordStore("AppUpdate", true);
                    // The first record added to a store gets id 1, so record 1 is overwritten once
                    // it exists.
                    if (rs.getNumRecords() > 0) {
                        rs.setRecord(1, buffer, 0, buffer.length);
                    } else {
                        rs.addRecord(buffer, 0, buffer.length);
                    }
                    System.out.print(".. done");
                } catch (Exception e) {
                    System.out.println("Error saving record store, "
                        + e.getMessage());
                } finally {
                    if (rs != null) {
                        try {
                            rs.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("checkForUpdate() update checking is"
                        + " not needed");
            }
        } catch (Exception e) {
            System.out.println("SelfUpdater.run(): "
                + e);
            wakeUp();
        }
        finished = true;
    }

    /**
     * Generates the URL address for the update server and opens it.
     * parameters included are:
     * language, identification, imei and smsc number(if available)
     *
     * @return the opened connection, or the previous one if opening failed
     */
    private Connection openUpdateConnection() {
        // Builds base?language=…, followed by identification and fwVersion3, imei and smsc when
        // present. updateUrl separately becomes base?imei=<imei>, and UpdateInfo later stores it
        // as the update URL.
        try {
        	System.out.println("SelfUpdater.generateURL() :: start");

            StringBuffer url = new StringBuffer();

            updateUrl = midlet.getAppProperty("Nokia-Update");

            url.append(updateUrl);
            // The update URL carries the IMEI as its only parameter
            updateUrl += "?imei=";
            // First parameter is introduced by '?' sign
            url.append("?");
            url.append("language")
               .append("=")
               .append(System.getProperty("microedition.locale"));

            // get microedition.platform, it should hold the identification,
            // save firmware version and phone model to
            // different parameter
            String idenification = System.getProperty("microedition.platform");
            String fwversion = "";
            String model = "";

            if (idenification != null) {
                // A value such as "Model/1.0" is split into identification=Model and
                // fwVersion3=1.0. A value with a slash at position 0 is not split.
                if (idenification.indexOf("/") > 0) {
                    model = idenification.substring(0, idenification.indexOf("/"));
                    fwversion = idenification.substring(idenification.indexOf("/") + 1);

                    url.append(appendParam("identification", model));
                    url.append(appendParam("fwVersion3", fwversion));
                } else {
                    url.append(appendParam("identification", idenification));
                }
            }

            // Check International Mobile Equipment Identity or phone serial number
            String imei = System.getProperty("IMEI");

            if (imei == null) {
                //Fallback property for S40
                imei = System.getProperty("com.nokia.mid.imei");
            }

            if (imei != null) {
                url.append(appendParam("imei", imei));
                updateUrl += imei;
            }

            // If needed, check and get the SMSC to append the URL
            String smsc = System.getProperty("wireless.messaging.sms.smsc");
            if (smsc != null) {
                url.append(appendParam("smsc", smsc));
            }

            System.out.println("SelfUpdater.generateURL() :: end");
            String urlSpec = url.toString();
            LogWriter.logMessage("URL:" + urlSpec);

            // A URL starting with https gets an HttpsConnection, so requestUpdateInfo can check
            // the server certificate.
            if (urlSpec.toLowerCase().startsWith("https")) {
                // Use HTTPs to secure the url connection
                connection = (HttpsConnection) Connector.open(urlSpec);
            } else {
                // Use HTTP
                connection = (HttpConnection) Connector.open(urlSpec);
            }
        } catch (IOException ioe) {
            System.out.println("SelfUpdater makeConnection() Exception : "
                + ioe.getMessage());
        }
        return connection;
    }

    /**
     * This function issuses the query string (get the information about update
     * from the update server). It returns the update information if the server
     * says a new update is available.
     *
     * @param initial - boolean defining initalisation of the update
     * @return UpdateInfo isntance.
     */
    public final UpdateInfo requestUpdateInfo(final boolean initial) {
        // Cleared first, so every exit that does not reach HTTP_OK returns null.
        updateInfo = null;

        try {
            Connection conn = null;
            HttpConnection httpc = null;

            conn = openUpdateConnection();
            //check for https or http
            if (conn instanceof HttpsConnection) {
                httpc = (HttpsConnection) conn;

                String secInf =
                	((HttpsConnection) httpc).getSecurityInfo()
                     .getServerCertificate()
                     .getSubject();
                // Make sure that we're connected to a Nokia server
                if (!isNokiaSubject(secInf)) {
                    // Wrong certificate
                    instance.finished = true;
                    updateInfo = null;
                    return null;
                }
            } else {
                // cast the connection as http
                httpc = (HttpConnection) conn;
                httpc.setRequestMethod("GET");
            }

            // initial for handling the redirection
            int rc = -1;
            boolean needToRedirect = true;

            // Follows 301 and 302 responses. Each new connection is checked before it is used.
            while (needToRedirect) {
                needToRedirect = false;
                rc = httpc.getResponseCode();
                System.out.println("responseCode; " + rc);
                if (rc == HttpConnection.HTTP_MOVED_PERM
                        || rc == HttpConnection.HTTP_MOVED_TEMP) {

                    System.out.println("HTTP_MOVED_PERM or HTTP_MOVED_TEMP");
                    needToRedirect = true;
                    String to = httpc.getHeaderField("Location");
                    System.out.println("move to location: " + to);

                    httpc.close();

                    httpc = (HttpConnection) Connector.open(to);
                    // The new server must be a Nokia one too, and an https check is not led to plain http
                    if (httpc instanceof HttpsConnection
                            ? !isNokiaSubject(((HttpsConnection) httpc).getSecurityInfo()
                                    .getServerCertificate().getSubject())
                            : conn instanceof HttpsConnection) {
                        // Wrong certificate
                        break;
                    }
                    httpc.setRequestMethod("GET");

                } else if (rc == HttpConnection.HTTP_OK) {
                    // Update available, so give user the possibility
                    System.out.println("HTTP_OK");
                    String response = "";
                    // readResponse also closes the connection.
                    response = readResponse(httpc);
                    updateInfo = new UpdateInfo(response);
                } else {
                    updateInfo = null;
                }
            }
            if (httpc != null) {
                httpc.close();
            }
        } catch (Exception e) {
            System.out.println("SelfUpdater run() Exception : "
                + e.getMessage());
        }
        instance.finished = true;
        System.out.println("SelfUpdater run() completed, update needed: "
            + ((updateInfo == null) ? "false" : "true"));
        return updateInfo;
    }

    /**
     * Tells whether the organisation (O) attribute of a certificate subject is
     * exactly "Nokia". The attributes are separated by ';' or ',', outside
     * quoted or escaped values.
     *
     * @param subject - the certificate subject
     * @return true for a Nokia certificate
     */
    private static boolean isNokiaSubject(final String subject) {
        boolean quoted = false;
        int start = 0;
        // Runs one step past the end and treats that position as ';', so the last attribute is
        // also tested. For example, "CN=x, O=Nokia" matches, but "O=Nokia Ltd" does not.
        for (int i = 0; i <= subject.length(); i++) {
            char c = (i < subject.length()) ? subject.charAt(i) : ';';
            // Skips the escaped character, so "\;" does not end an attribute.
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                // A separator inside quotes, as in O="a;b", does not split the attribute.
                quoted = !quoted;
            } else if (!quoted && (c == ';' || c == ',')) {
                if ("O=Nokia".equals(subject.substring(start, i).trim())) {
                    return true;
                }
                start = i + 1;
            }
        }
        return false;
    }

    /**
     * This function reads the response of the update server.
     *
     * @param httpc - HttpConnection
     * @return String - the response message
     */
    private static String readResponse(final HttpConnection httpc) throws IOException {
        // Returns "" for a null connection, and returns whatever was read before an I/O error.
        // Both the stream and the connection are closed before returning.
        String message = "";
        InputStream in;

        if (httpc == null) {
            return message;
        }
        in = httpc.openInputStream();
        try {
            // Read the contents
            int contentLength = (int) httpc.getLength();
            // With a known length the body is read in one go. Otherwise it is collected in chunks
            // of 1500 bytes until the stream ends.
            if (contentLength != -1) {
                DataInputStream din = new DataInputStream(in);
                byte[] buff = new byte[contentLength];
                din.readFully(buff);
                message = new String(buff);
            } else {
                byte[] buffer = new byte[1500];
                int ch;
                ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();

                while ((ch = in.read(buffer)) != -1) {
                    tempBuffer.write(buffer, 0, ch);
                }
                message = new String(tempBuffer.toByteArray());
                tempBuffer.close();
            }
        } catch (IOException ioe) {
            System.out.println("SelfUpdater run() IOException : "
                + ioe.getMessage());
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (Throwable t) {
            System.out.println("SelfUpdater run() : Exception occurred while closing input stream.");
        }

        try {
            if (httpc != null) {
                httpc.close();
            }
        } catch (Throwable t) {
            System.out.println("SelfUpdater run() : Exception occurred "
                + t.toString());
        }
        return message;
    }

    /**
     * notify needs the object's monitor, which is why the method is synchronized.
     */
    private synchronized void wakeUp() {
        notify();
    }

    /**
     * This helper method returns updateInfo for update if it is found, null if
     * no new update available.
     *
     * @return UpdateInfo.
     */
    public static UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Retruns the timestamp of when last time check for update done.
     *
     * @return The last check time.
     */
    public static long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Reading the last check time and the check iterval from persistent memory.
     */
    public static void loadStoredState() {
        RecordStore rs = null;
        try {
            // Opening the store with false does not create it. Before the first save this throws,
            // and the defaults stay in place.
            rs = RecordStore.openRecordStore("AppUpdate", false);
            if (rs != null && rs.getNumRecords() >= 1) {
                byte[] buffer = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                DataInputStream dis = new DataInputStream(bais);

                lastCheckTime = dis.readLong();
                checkInterval = dis.readLong();

                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            System.out.println("Error loading record store, "
                    + e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    System.out.println("Recordstore not open or cannot "
                            + "be closed, "
                            + e.getMessage());
                }
            }
        }
    }

    /**
     * This helper method appends data to a format:
     * "&name=value"
     *
     * @param name The name of the param
     * @param value The value of the param
     * @return The formatted string &name=value for use on upper methods
     */
    private static String appendParam(final String name, final String value) {
        return "&" + name + "=" + value;
    }

    /**
     * Gets the update URL.
     *
     * @return The update URL.
     */
    static String getUpdateUrl() {
        return updateUrl;
    }

}
