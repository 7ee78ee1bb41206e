/*
 * Handles network and record-store work for the radio. sendLogs makes sure an app id exists,
 * builds a usage report, posts the file at RadioConfig.directories[11] to logUsageUrl, and passes
 * the response to XmlParser.parseResetIrid. fetchUrl downloads a URL as text, appending a
 * "_NO_AD_" marker when the session reports no ads. fetchAndStoreIrid fetches XML from iridUrl,
 * parses an id from it, and writes it as UTF to record 2 of the "IRApp" store, which loadIrid
 * reads back. The instance methods share the http and responseStream fields, so overlapping calls
 * on one instance would interfere.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.xml.sax.SAXException;

import com.nokia.mid.appl.ira.RadioConfig;

public final class RadioDataService {
    /**
     * One session reused by every instance method; each method opens it for its own URL and closes
     * it when done.
     */
    private HttpSession http = new HttpSession();
    /**
     * Used only by fetchUrl and reset to null in its finally block.
     */
    private DataInputStream responseStream;

    public final boolean sendLogs() throws IOException {
        LogWriter.logMessage("sendLogs()....Get irAppId");

        // With no app id, one is fetched through RadioControl.dataService and false is returned
        // even on success, so logs are sent only on a later call.
        if (RadioControl.appId == null || RadioControl.appId.length() == 0) {
            LogWriter.logMessage("try to get irapp id");
            RadioControl.appId = RadioControl.dataService.fetchAndStoreIrid();
            LogWriter.logMessage(" get irapp id:" + RadioControl.appId);
            return false;
        }


        LogWriter.logMessage("ISDSGrabber:sendLogs()_generateRadioReport()");
        ReportWriter.generateRadioReport();
        // A stop during report generation aborts before anything is uploaded.
        if (DataCache.stopped) {
            return false;
        }
        
         LogWriter.logMessage("ISDSGrabber:sendLogs()_doPostByPath(Const.IR_PATH[Const.PATH_USAGEREPORT])");
        http.open(RadioControl.logUsageUrl);
        DataInputStream input = http.postFile(RadioConfig.directories[11]);

        LogWriter.logMessage("Send log finished....");

        if (input == null) {
            return false;

        }
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] byteCache = new byte[256];

        int bytesRead;
        try {
            // A stop ends the read early, and the partial response read so far is still parsed.
            while (!DataCache.stopped && -1 != (bytesRead = input.read(byteCache))) {
                bufferStream.write(byteCache, 0, bytesRead);
            }
           
            // Bytes are decoded with the platform default encoding.
            String guide = new String(bufferStream.toByteArray());
             LogWriter.logMessage("*****************************" + guide);
            XmlParser.parseResetIrid(guide);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                bufferStream.close();
            } catch (IOException e3) {
            }
            if (input != null) {

                try {
                    input.close();
                } catch (IOException e2) {
                }
            }
            if (http != null) {
                http.close();
            }
        }
        return true;
    }

    public final String fetchUrl(String url, String agent) throws IOException {
        try {
            StringBuffer urlBuf = new StringBuffer(url);
            if (agent != null) {
                urlBuf.append(agent);
            }
            LogWriter.logMessage("urlBuf is:" + urlBuf.toString() + "END");
            ByteArrayOutputStream outputStreamBuffer = new ByteArrayOutputStream();
            int size = 1024;
            byte[] buffer = new byte[size];
            int nreaded = -1;
            try {
                String inputData;
                http.open(urlBuf.toString());
                responseStream = http.getResponseStream();
                if ((responseStream == null) || (http.getResponseCode() != 200)) {
                    http.close();
                    return null;
                }

                // A stop truncates the body, and the partial text is still returned.
                while (!DataCache.stopped && -1 != (nreaded = responseStream.read(buffer))) {
                    outputStreamBuffer.write(buffer, 0, nreaded);
                }
                // The marker goes after the body, so callers can detect it at the end of the
                // returned string.
                if (http.hasNoAds()) {
                    // marks a response that carries no advertisement
                    outputStreamBuffer.write("_NO_AD_".getBytes());
                }
                http.close();
                inputData = new String(outputStreamBuffer.toByteArray());
                outputStreamBuffer.close();
                
                return inputData;
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
                LogWriter.logMessage("Error while get data from network:" + ex.getMessage());
                // Logged and rethrown so callers still see the failure.
                throw ex;
            } finally {
                if (responseStream != null) {
                    responseStream.close();
                    responseStream = null;
                }
                outputStreamBuffer.close();
                if (http != null) {
                    http.close();
                }
                
                System.gc();
            }
        } catch (Throwable t) {
            // Any Throwable, checked or not, propagates unchanged; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when there is no response, the status is not 200, reading fails, or parsing
     * yields nothing. Otherwise it returns the parsed id even if storing it fails.
     */
    String fetchAndStoreIrid() {
        DataInputStream inputStream = null;
        String headerString = null;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();

        try {

            http.open(RadioControl.iridUrl);
            inputStream = http.getResponseStream();
            if ((inputStream == null) || (http.getResponseCode() != 200)) {
                return null;
            }

            byte[] byteCache = new byte[512];
            int bytesRead;

            // Reads to end of stream with no stop-flag check, unlike the other download loops.
            while (-1 != (bytesRead = inputStream.read(byteCache, 0, byteCache.length))) {
                bufferStream.write(byteCache, 0, bytesRead);
            }
            headerString = new String(bufferStream.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                bufferStream.close();
               
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (http != null) {

                http.close();
            }
        }
        // Stays null when any exception occurred during the download.
        if (headerString == null) {
            return null;
        }
        String iridValue = null;
        try {
            iridValue = XmlParser.parseIrid(headerString);
        } catch (SAXException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iridValue == null) {
            return null;
        }

        RecordStore recordStore = null;
        byte[] byteData = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(outStream);
        try {
            // Uses writeUTF so that loadIrid can decode the record with readUTF.
            dataOutput.writeUTF(iridValue);
            dataOutput.flush();
            byteData = outStream.toByteArray();
        } catch (IOException e) {
            LogWriter.logError(e.getMessage());
            e.printStackTrace();

        } finally {
            try {
                dataOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // createIfNecessary is false, so a missing store throws RecordStoreNotFoundException,
            // which is logged; the id is then not stored.
            recordStore = RecordStore.openRecordStore("IRApp", false);
            int numrecord = recordStore.getNumRecords();
            // Record 2 is overwritten only if the store has records; if record 2 does not exist,
            // setRecord throws InvalidRecordIDException, a RecordStoreException caught below.
            if (numrecord != 0) {
                recordStore.setRecord(2, byteData, 0, byteData.length);
            }
        } catch (RecordStoreFullException e) {
            LogWriter.logError(e.getMessage());
            e.printStackTrace();

        } catch (RecordStoreNotFoundException e) {
            LogWriter.logError(e.getMessage());
            e.printStackTrace();

        } catch (RecordStoreException e) {
            LogWriter.logError(e.getMessage());
            e.printStackTrace();

        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                LogWriter.logError(e.getMessage());
                e.printStackTrace();

            } catch (RecordStoreException e) {
                LogWriter.logError(e.getMessage());
                e.printStackTrace();
            }
        }

        return iridValue;
    }

    /**
     * Returns null when the store is missing or empty, the record cannot be read, or its bytes
     * cannot be decoded as UTF.
     */
    public static String loadIrid() {
        String iridValue = null;
        byte recordData[];
        // Same record id that fetchAndStoreIrid writes to.
        int _IR_CFG = 2;
        RecordStore recordStore = null;
        recordData = null;
        try {
            recordStore = RecordStore.openRecordStore("IRApp", false);
            int numrecord = recordStore.getNumRecords();
            if (numrecord != 0) {
                recordData = recordStore.getRecord(_IR_CFG);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            LogWriter.logError(e.getMessage());

        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            LogWriter.logError(e.getMessage());

        } catch (RecordStoreException e) {
            e.printStackTrace();
            LogWriter.logError(e.getMessage());

        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();

                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
                LogWriter.logError(e.getMessage());

            } catch (RecordStoreException e) {
                e.printStackTrace();
                LogWriter.logError(e.getMessage());
            }
        }
        if (recordData == null) {
            return null;
        } else {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recordData);
            DataInputStream inputRecDataStream = new DataInputStream(inputStream);
            try {
                iridValue = inputRecDataStream.readUTF();
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    inputRecDataStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return iridValue;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is required, and
        // the erased cast performs no check at runtime.
        throw (T) thrown;
    }
}
