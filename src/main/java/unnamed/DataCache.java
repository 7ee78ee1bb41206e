package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.SAXException;

import com.nokia.mid.appl.ira.RadioConfig;

/**
 * Caches server XML as files and loads it back, trying the cache first and then the network. Every
 * load method resets the shared 'stopped' flag on entry and checks it after each slow step, so a
 * stop that arrives during a load makes the call return null.
 */
public final class DataCache {
    //Data cache timeout, 24 hours.
    private static long cacheTimeout = 24 * 60 * 60*1000;
    /**
     * Set from outside to cancel the current load. All loaders except loadAd clear it on entry, so
     * a stop only affects a call already running.
     */
    public static boolean stopped = false;

    /**
     * Writes xmlStr to curFolder + filename and replaces any old copy. Type mapping is
     * 1->directories[5], 2->[6], 3->[7], 4->[10], 5->[8], 6->[9], anything else ->[4]. It must
     * stay identical to the switch in loadXml, or saved files are never found again. Errors are
     * logged and not thrown.
     */
    private static void saveXml(String filename, String xmlStr, int dirType) {
        LogWriter.logMessage("save xml file..." + filename);
        FileConnection fc = null;
        DataOutputStream fos = null;
        String curFolder;
        // pick the cache folder for the directory type.
        switch (dirType) {
            case 1:
                curFolder = RadioConfig.directories[5];
                break;
            case 2:
                curFolder = RadioConfig.directories[6];
                break;
            case 3:
                curFolder = RadioConfig.directories[7];
                break;
            case 4:
                curFolder = RadioConfig.directories[10];
                break;
            case 5:
                curFolder = RadioConfig.directories[8];
                break;
            case 6:
                curFolder = RadioConfig.directories[9];
                break;
            default:
                curFolder = RadioConfig.directories[4];
                break;
        }
        try {
            //First check the space.
            fc = (FileConnection) Connector.open(RadioConfig.directories[4]);
            if (fc.exists() && fc.isDirectory()) {
                // With true, the size includes subdirectories, so it covers the whole tree under
                // directories[4].
                long usedSize = fc.directorySize(true);
                // 2 * 1024 * 1024 = 2,097,152 bytes. The cache is cleared before the write, so the
                // new file is not counted.
                if (usedSize > 2 * 1024 * 1024) { // bigger than 2M, delete it.
                    Clock.clearCache();
                }
            }
        } catch (IllegalArgumentException ae) {
            ae.printStackTrace();
            LogWriter.logWarning("file name not alowed, don't save xml file.");
        } catch (IOException ieox) {
            LogWriter.logWarning("Error while save xml file.");
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fc = null;
                }
            }
        }

        try {
            fc = (FileConnection) Connector.open(curFolder + filename);
            // FileConnection.create() throws IOException on an existing file, so an old copy must
            // go first.
            if (fc.exists()) {
                fc.delete();
            }
            //If the file does not exist, it is created. The file access type is dependent
            //on the security manager (file connection implementation). The "create()"
            //method does not create directory structures if they do not exist.
            fc.create();
            //Once file exists, writing data to file by Output data stream(ras).
            fos = fc.openDataOutputStream();
            // Uses the platform default encoding. loadXml decodes with the same default, and the
            // two must stay matched.
            fos.write(xmlStr.getBytes());
            fos.flush();
            LogWriter.logMessage("file saved ............");
        } catch (IllegalArgumentException ae) {
            ae.printStackTrace();
            LogWriter.logWarning("file name not alowed, don't save xml file.");
        } catch (IOException ieox) {
            ieox.printStackTrace();
            // Any write failure is treated as a full disk. The cache is cleared but this file is
            // not written again, so the data is simply not cached.
            LogWriter.logWarning("No space to save file: " + curFolder + filename);
            //clear the folder.
            Clock.clearCache();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    LogWriter.logError("Fail to close outputStream: " + curFolder + filename);
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                    LogWriter.logError("Writing failed to close file:  " + curFolder + filename);
                }
            }
        }
    }

    //return null: cache is not valid or no cache.
    private static String loadXml(String fileName, int innerTypeFD) {
        LogWriter.logMessage("Load data...");
        FileConnection fc = null;
        DataInputStream fis = null;
        ByteArrayOutputStream baos = null;
        String folder;
        // pick the cache folder for the directory type.
        switch (innerTypeFD) {
            case 1:
                folder = RadioConfig.directories[5];
                break;
            case 2:
                folder = RadioConfig.directories[6];
                break;
            case 3:
                folder = RadioConfig.directories[7];
                break;
            case 4:
                folder = RadioConfig.directories[10];
                break;
            case 5:
                folder = RadioConfig.directories[8];
                break;
            case 6:
                folder = RadioConfig.directories[9];
                break;
            default:
                folder = RadioConfig.directories[4];
                break;
        }
        try {
            fc = (FileConnection) Connector.open(folder + fileName);

            if (!fc.exists()) {
                LogWriter.logMessage("Load data...not exists");
                return null;
            } else {
                LogWriter.logMessage("Load data...exists");
                Date date = new Date();
                LogWriter.logMessage("old time long:" + fc.lastModified());
                LogWriter.logMessage("new time long:" + date.getTime());

                // Age is measured from the file's last-modified time, so a rewrite by saveXml
                // restarts the 24 hour window.
                Date old = new Date(fc.lastModified());
                Calendar cal = Calendar.getInstance();
                cal.setTime(old);

                // Only for logging. Calendar.MONTH is zero-based and HOUR is 12-hour, so these are
                // not the usual clock values.
                LogWriter.logMessage("Old time:" + cal.get(java.util.Calendar.YEAR) + "-" + cal.get(java.util.Calendar.MONTH) + "-"
                        + cal.get(java.util.Calendar.DAY_OF_MONTH) + " " + cal.get(java.util.Calendar.HOUR) + ":" + cal.get(java.util.Calendar.MINUTE)
                        + ":" + cal.get(java.util.Calendar.SECOND));
                cal.setTime(date);
                LogWriter.logMessage("New time:" + cal.get(java.util.Calendar.YEAR) + "-" + cal.get(java.util.Calendar.MONTH) + "-"
                        + cal.get(java.util.Calendar.DAY_OF_MONTH) + " " + cal.get(java.util.Calendar.HOUR) + ":" + cal.get(java.util.Calendar.MINUTE)
                        + ":" + cal.get(java.util.Calendar.SECOND));

                // If lastModified() returns 0 because the time is unknown, the age is huge and the
                // file counts as expired. If the device clock is behind the file time, the age is
                // negative and the file counts as fresh.
                if ((date.getTime() - fc.lastModified()) > cacheTimeout) {
                    LogWriter.logMessage("Time out, get null data.");
                    return null;
                }
            }
            fis = fc.openDataInputStream();

            baos = new ByteArrayOutputStream();

            int count;
            byte[] data = new byte[512];
            // Reads in 512-byte chunks until end of stream, so files of any size are read whole.
            while (-1 != (count = fis.read(data))) {
                baos.write(data, 0, count);
            }

            return new String(baos.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
            LogWriter.logError("read file error: " + folder + fileName);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogWriter.logError("Fail to close inputStream: " + folder + fileName);
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogWriter.logError("Fail to close inputStream: " + folder + fileName);
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                    LogWriter.logError("Reading failed to close file:  " + folder + fileName);
                }
            }
        }
    }

    /**
     * Logs the request with the timestamp as key, the network ID property as value and the request
     * text as title. The property is null on devices that do not define it.
     */
    private static void reportRequest(String reqData) {
        StringTriple stringTriple = new StringTriple();
        stringTriple.setValue(System.getProperty("com.nokia.mid.networkID"));
        stringTriple.setKey(Clock.timestamp());

        stringTriple.setTitle(reqData);
        ReportWriter.recordBrowseLogReport(stringTriple);
    }

    /**
     * @param operation
     * @param id
     * @return null: Unexpected error occure or stop signal is got. So caller needn't to take
     * care of the successfull state. It's returned to caller all the time. And the caller should
     * check 'stopped' flag, if it's set, the returned null value will be ignored.
     * @throws Exception: unexpected error happend.
     */
    public static ChannelCategory loadGenres(String operation, String id) throws Exception {
        if (operation == null || operation.length() == 0) {
            throw new Exception("no operation");
        }

        // Cleared before any work, so a stop left over from an earlier call does not cancel this
        // one.
        stopped = false;

        //report the call.
        reportRequest(operation + id);

        // Type 0 is the default folder, keyed only by id. loadLanguages and loadCountries use the
        // same folder, so the same id in two of them reads the same file.
        String xmlText = loadXml(id, 0);
        if (xmlText != null) {
            if (stopped) {
                return null;
            }
            try {
                //try parser the result.
                ChannelCategory channelCategory = XmlParser.parseGenres(xmlText);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }
                return channelCategory;
            } catch (SAXException e) {
                //check if the problem comes from parsing the buffer.
                String errInfo = e.getMessage();
                // A message of "sParse" ends the call with null and no network try. Any other
                // parse or IO error on cached data falls through to the network.
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logWarning("invalid data in the buffer, try network now ...");
                }
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }
        }

        //6. Indicate the call, should connect to network to get the latest info.
        String respData = RadioControl.dataService.fetchUrl(operation, id);

        if (stopped) {
            return null;
        }

        if (respData != null) {
            // parse the response data.
            try {
                //8. try parser the result.
                ChannelCategory channelCategory = XmlParser.parseGenres(respData);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }

                //9. Parse data success. Save the data to buffer before return to caller.
                saveXml(id, respData, 0);

                return channelCategory;
            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds: " + operation + id);
        }

    }

    /**
     * Same flow as loadGenres: cache by id in folder type 0, then the network, then save on a
     * successful parse. Throws if operation is empty or the network returns null.
     */
    public static ChannelSection loadLanguages(String operation, String id) throws Exception {
        if (operation == null || operation.length() == 0) {
            throw new Exception("no operation");
        }

        stopped = false;

        //1. report the call.
        reportRequest(operation + id);

        //2. try to load the data from the buf, to see if there is valid data or not.
        String xmlText = loadXml(id, 0);
        if (xmlText != null) {
            if (stopped) {
                return null;
            }
            try {
                //3. try parser the result.
                ChannelSection channelSection = XmlParser.parseLanguages(xmlText);

                //5. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }
                return channelSection;
            } catch (SAXException e) {
                //check if the problem comes from parsing the buffer.
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logWarning("invalid data in the buffer, try network now ...");
                }
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }

            if (stopped) {
                return null;
            }
        }

        //4. Indicate the call, should connect to network to get the latest info.
        String respData = RadioControl.dataService.fetchUrl(operation, id);

        if (stopped) {
            return null;
        }

        if (respData != null) {
            // parse the response data.
            try {
                //8. try parser the result.
                ChannelSection channelSection = XmlParser.parseLanguages(respData);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }

                //9. Parse data success. Save the data to buffer before return to caller.
                saveXml(id, respData, 0);

                return channelSection;
            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds: " + operation + id);
        }
    }

    /**
     * Same flow as loadGenres, with parseCountries. Shares the type 0 cache folder with the genre
     * and language loaders.
     */
    public static StationInfo loadCountries(String operation, String id) throws Exception {
        if (operation == null || operation.length() == 0) {
            throw new Exception("no operation");
        }

        stopped = false;

        //report the call.
        reportRequest(operation + id);

        String xmlText = loadXml(id, 0);
        if (xmlText != null) {
            if (stopped) {
                return null;
            }
            try {
                //try parser the result.
                StationInfo stationInfo = XmlParser.parseCountries(xmlText);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }
                return stationInfo;
            } catch (SAXException e) {
                //check if the problem comes from parsing the buffer.
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logWarning("invalid data in the buffer, try network now ...");
                }
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }
        }

        //6. Indicate the call, should connect to network to get the latest info.
        String respData = RadioControl.dataService.fetchUrl(operation, id);

        if (stopped) {
            return null;
        }

        if (respData != null) {
            // parse the response data.
            try {
                //8. try parser the result.
                StationInfo stationInfo = XmlParser.parseCountries(respData);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }

                //9. Parse data success. Save the data to buffer before return to caller.
                saveXml(id, respData, 0);

                return stationInfo;
            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds: " + operation + id);
        }
    }

    /**
     * Loads one page of a station listing. The cache file name and folder are derived from id,
     * start, size and the operation's last parameter name. Returns null if that name cannot be
     * found. Throws IllegalArgumentException for a null operation or an unknown name, and
     * IOException "NoNetwork" or "NoData" on failure.
     */
    public static StationResult loadListing(String operation, String id, int start, int size) throws IOException {
        //1. parameter checking.
        if (operation == null) {
            throw new IllegalArgumentException("No operation.");
        }
        LogWriter.logMessage("Operation is:" + operation);
        LogWriter.logMessage("Id :" + id);

        stopped = false;

        // The request tail is the encoded id plus paging, e.g. start 0 and size 20 give "<encoded
        // id>&start=0&size=20".
        StringBuffer filterExp = new StringBuffer();
        filterExp.append(Clock.encode(id));
        filterExp.append("&start=");
        filterExp.append(start);
        filterExp.append("&size=");
        filterExp.append(size);

        //report the call.
        reportRequest(operation + filterExp.toString());

        // One cache file per page, e.g. "<encoded id>_0_20". A different start or size never
        // reuses another page's file.
        String cacheName = Clock.encode(id) + "_" + start + "_" + size;

        //select proper buf to load the xml.
        String loadDir = null;
        String operationName = operation;
        if (operationName != null) {
            // The folder name is the text between the last '&' and the last '=', e.g. "...&genre="
            // gives "genre". Without a '&' before the last '=' it stays null.
            int keyPos = operationName.lastIndexOf('=');
            int startPos = operationName.lastIndexOf('&');
            if (keyPos >= 0 && startPos >= 0 && startPos < keyPos) {
                loadDir = (keyPos == -1) ? null : operationName.substring(startPos + 1, keyPos);
            }
        }

        if (loadDir == null) {
            return null;
        }

        LogWriter.logMessage("Dir is:" + loadDir);
        int inerTypeFD;

        // language maps to 3 and country to 2. These must match saveXml/loadXml: 1->[5], 2->[6],
        // 3->[7], 4->[10].
        if (loadDir.equals("genre")) {
            inerTypeFD = 1;
        } else if (loadDir.equals("language")) {
            inerTypeFD = 3;
        } else if (loadDir.equals("country")) {
            inerTypeFD = 2;
        } else if (loadDir.equals("searchText")) {
            inerTypeFD = 4;
            LogWriter.logMessage("loadDirType = SEARCH;");
        } else {
            throw new IllegalArgumentException("invalid operation");
        }


        //8. Try to load the data form buf.
        LogWriter.logMessage("Try to load data form buf.");
        String xmlText = loadXml(cacheName, inerTypeFD);
        if (xmlText != null) {
            LogWriter.logMessage("Try to load data form buf. find data, try to parse it.");
            try {
                //try parser the result.
                StationResult stationResult;

                //Parse the result
                boolean adFree;

                //7. Read the flag of the data, detect if show ad or not.
                if (xmlText.endsWith("_NO_AD_")) {
                    adFree = true;
                    // The flag is a trailer on the text itself, e.g. "<list/>_NO_AD_" parses
                    // "<list/>" with adFree true. The cached file keeps the trailer, so it is
                    // stripped again on every load.
                    int pos = xmlText.length() - "_NO_AD_".length();
                    if (pos != -1) {
                        xmlText = xmlText.substring(0, pos);
                    }
                } else {
                    adFree = false;
                }
                // On the cache path a null result is returned as-is. On the network path the same
                // null ends as "NoData".
                stationResult = XmlParser.parseChannelList(xmlText);
                if (stationResult != null) {
                    stationResult.setAdFree(adFree);
                }

                //9. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    LogWriter.logMessage("User stopped after parsed the data.");
                    return null;
                }

                return stationResult;
            } catch (SAXException e) {
                //Do nothing.
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }
        }

        //10. If stopped, give up now.
        if (stopped) {
            return null;
        }

        //11. Indicate the call, should connect to network to get the latest info.
        LogWriter.logMessage("Try to get data from netwotk.");
        String respData;
        try {
            // IOException and SecurityException both become IOException("NoNetwork"), so callers
            // can tell network failure from bad data only by the message.
            respData = RadioControl.dataService.fetchUrl(operation, filterExp.toString());
        } catch (IOException ie) {
            throw new IOException("NoNetwork");
        } catch (SecurityException e) {
            throw new IOException("NoNetwork");
        }

        // parse the response data.
        try {
            //8. Read the flag of the data, detect if show ad or not.
            boolean adFree;
            String xmlData;
            // A null response throws NullPointerException here. The catch below absorbs it, and
            // the call ends with "NoData".
            if (respData.endsWith("_NO_AD_")) {
                adFree = true;
                int pos = respData.length() - "_NO_AD_".length();
                if (pos != -1) {
                    xmlData = respData.substring(0, pos);
                } else {
                    xmlData = respData;
                }
            } else {
                adFree = false;
                xmlData = respData;
            }

            //9. try parser the result.
            StationResult stationResult = XmlParser.parseChannelList(xmlData);

            // Any exception from here on, including a null parse result, skips the save and ends
            // with "NoData" unless stopped.
            stationResult.setAdFree(adFree);

            //10. Parse data success. Save the data to buffer before return to caller.
            //including the flag information.
            saveXml(cacheName, respData, inerTypeFD);

            //11. The data is valid and user has stop this request, just go back.
            if (stopped) {
                // Unlike the other loaders, the response is already cached by the time stop is
                // checked. It is saved with the "_NO_AD_" trailer intact.
                return null;
            }

            return stationResult;

        } catch (Exception e) {
            //for unexpected exception.
            e.printStackTrace();
        }

        //13. If stopped, give up the resutl.
        if (stopped) {
            return null;
        }

        //14. no result could be parsed.
        throw new IOException("NoData");
    }

    /**
     * Loads a station group. It shares folder type 6 and the id key with loadRaw, so either method
     * can use a file the other saved.
     */
    public static Vector loadItems(String operation, String id) throws Exception {
        if (operation == null || operation.length() == 0) {
            throw new Exception("no operation");
        }

        stopped = false;

        //1. report the call.
        reportRequest(operation + id);

        //2. try to load the data from the buf, to see if there is valid data or not.
        String xmlText = loadXml(id, 6);
        if (xmlText != null) {
            if (stopped) {
                return null;
            }
            try {
                //3. try parser the result.
                Vector stationgroup = XmlParser.parseStations(xmlText);

                //5. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }
                return stationgroup;
            } catch (SAXException e) {
                //check if the problem comes from parsing the buffer.
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logWarning("invalid data in the buffer, try network now ...");
                }
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }

            if (stopped) {
                return null;
            }
        }

        //4. Indicate the call, should connect to network to get the latest info.
        String respData = RadioControl.dataService.fetchUrl(operation, id);

        if (stopped) {
            return null;
        }

        if (respData != null) {
            // parse the response data.
            try {
                //8. try parser the result.
                Vector stationgroup = XmlParser.parseStations(respData);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }

                //9. Parse data success. Save the data to buffer before return to caller.
                saveXml(id, respData, 6);

                return stationgroup;
            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds: " + operation + id);
        }
    }

    /**
     * Like loadItems, but parses only to check the text and returns the raw XML. Cached text that
     * fails to parse is not returned; the network is tried instead.
     */
    public static String loadRaw(String operation, String id) throws Exception {
        if (operation == null || operation.length() == 0) {
            throw new Exception("no operation");
        }

        stopped = false;

        //1. report the call.
        reportRequest(operation + id);

        //2. try to load the data from the buf, to see if there is valid data or not.
        String xmlText = loadXml(id, 6);
        if (xmlText != null) {
            if (stopped) {
                return null;
            }
            try {
                //3. try parser the result.
                XmlParser.parseStations(xmlText);

                //5. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }
                return xmlText;
            } catch (SAXException e) {
                //check if the problem comes from parsing the buffer.
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logWarning("invalid data in the buffer, try network now ...");
                }
            } catch (IOException ee) {
                LogWriter.logWarning("IO error to read data from the buffer, try network now ...");
            }

            if (stopped) {
                return null;
            }
        }

        //4. Indicate the call, should connect to network to get the latest info.
        String respData = RadioControl.dataService.fetchUrl(operation, id);

        if (stopped) {
            return null;
        }

        if (respData != null) {
            // parse the response data.
            try {
                //8. try parser the result.
                XmlParser.parseStations(respData);

                //7. The data is valid and user has stop this request, just go back.
                if (stopped) {
                    return null;
                }

                //9. Parse data success. Save the data to buffer before return to caller.
                saveXml(id, respData, 6);

                return respData;
            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds: " + operation + id);
        }
    }

    /**
     * Always fetched fresh, never cached. An empty operation returns null instead of throwing.
     */
    public static Vector loadAd(String operation) throws Exception {


        if (operation == null || operation.length() == 0) {
            return null;
        }

        LogWriter.logMessage("getAnAd()  start...");

        //Don't need get data from cache. Get it from network right now.
        String xmlText = RadioControl.dataService.fetchUrl(operation, null);
        // 'stopped' is not cleared on entry here, so a stop left over from an earlier call makes
        // this return null after the fetch.
        if (stopped) {
            return null;
        }

        if (xmlText != null) {
            // parse the response data.
            try {
                Vector ads = XmlParser.parseAds(xmlText);
                if (stopped) {
                    return null;
                }
                return ads;

            } catch (SAXException e) {
                String errInfo = e.getMessage();
                if (errInfo == "sParse") {
                    return null;
                } else {
                    LogWriter.logError("invalid data the network");
                }
                throw e;
            } catch (IOException ee) {
                LogWriter.logError("IO error when getting data from the network");
                throw ee;
            }
        } else {
            throw new Exception("Can't get data from isds:" + operation);
        }
    }
}
