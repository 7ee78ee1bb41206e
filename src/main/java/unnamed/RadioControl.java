/*
 * Holds the radio client's shared state in static fields and coordinates startup, screen
 * switching, playback sessions, station stepping and favourites. initialize reads application
 * properties and builds the server request URLs. It then creates the working folders, seeds the
 * "IRApp" record store and picks the starting station, either from the favourite files or from a
 * preset fetched from the server. showScreen builds a form, runs its update and shows it only if
 * DataCache.stopped is still false afterwards; clearScreen and clearCaches drop the cached
 * browsing data. startPlaying opens a usage record that stopPlaying or softStop completes and
 * saves, and each of them ends in updateUiControls, which enables previous and next by comparing
 * playlistIndex with favouriteList or playlist, depending on playingFromFavourite. Station
 * stepping and preset saving run on background threads held in nextThread and moveThread, and
 * clearNextThread and clearMoveThread reset those fields.
 */
package unnamed;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.Texts;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.xml.sax.SAXException;

public final class RadioControl {
    /**
     * Cleared by the non-favourite path of toNextStation just before its reconnect thread starts.
     */
    public static boolean skipPending;
    public static String quickSearchFilter;
    public static boolean listRequested;
    /**
     * Recomputed on every showScreen call from whether the outgoing form is a FavouriteForm, and
     * forced to true for screens 11 and 12.
     */
    public static boolean isLocked;
    public static boolean listReady;
    /**
     * Reset to 0 each time the search screen (id 5) is opened.
     */
    public static int searchPosition;
    /**
     * Recorded only when screen 10 is shown, taken from the screen that was current just before
     * it.
     */
    public static int previousScreen;
    /**
     * Id of the last screen that was committed to the display; showScreen leaves it unchanged when
     * an update is cancelled and for screen 7.
     */
    public static int currentScreen;
    /**
     * Base of every request URL built in initialize; falls back to a built-in test server when the
     * IRA_ISDS_SERVER property is missing or empty.
     */
    public static String serverUrl;
    public static String browseUrl;
    public static String searchUrl;
    public static String presetUrl;
    public static String channelPresetUrl;
    public static String logUsageUrl;
    public static String iridUrl;
    public static String adUrl;
    public static boolean freshBrowserList;
    public static boolean favouritesFull;
    public static String logFilePath;
    public static boolean askDataCost;
    public static String appId;
    public static int recentSongIndex;
    /**
     * Set to 100 in initialize, then replaced by IRA_size_of_list when that property parses as an
     * integer.
     */
    public static int listSizeLimit;
    public static String lastError;
    public static String backupServerUrl;
    public static int downloadPercent;
    public static String lastPlayedStationId;
    /**
     * Non-null while a station-step thread is running; toNextStation refuses to start another
     * until clearNextThread resets it.
     */
    private static Thread nextThread;
    public static String savedTitle;
    public static boolean showingPercent;
    public static boolean isPaused;
    /**
     * Read from settings in initialize (9 when the record store fails), applied to the player in
     * startPlaying and saved by saveVolumeAndClose.
     */
    public static int playerVolume;
    public static AdInfo typeAd;
    public static AdInfo stationAd;
    public static boolean isQuickSearch;
    public static boolean searchMode;
    /**
     * Start as true and are set back to true by clearScreen and clearCaches, so ads are fetched
     * again the next time a list is shown.
     */
    public static boolean reloadTypeAd = true;
    public static boolean reloadStationAd = true;
    public static String lastSearchText;
    public static Vector segmentFiles;
    public static String moveFileName;
    public static int pageNumber;
    public static int listSize;
    public static boolean isOviMusicEnabled;
    public static boolean isOviLinkAvailable;
    public static boolean inSubFolder;
    public static boolean freshStationList;
    public static boolean detailFromList;
    public static boolean isExiting;
    public static String subFolderName;
    public static String favouriteFolderName;
    /**
     * Initialised from the same folder entry that all the favourite scans below use as their root.
     */
    public static String favouriteFolderPath = RadioConfig.directories[3];
    public static int selectedTypeItem = 0;
    public static boolean isPlaying;
    public static Display display;
    public static boolean hasPointerEvents;
    /**
     * Created once in initialize; setPlayerVolume treats a null player as volume 0.
     */
    private static RadioPlayer radioPlayer;
    public static BufferingDialog notifierHolder;
    public static Displayable currentForm;
    public static String browserTitle;
    public static String listTitle;
    public static int displayMode;
    public static RadioDataService dataService;
    public static ChannelCategory genresBrowser;
    public static ChannelSection languagesBrowser;
    public static StationInfo countriesBrowser;
    public static StationResult stationResults;
    /**
     * Station that startPlaying plays; a null value makes startPlaying return false and turns
     * every player control off in updateUiControls.
     */
    public static ChannelInfo currentStation;
    public static ChannelInfo presetCandidate;
    public static boolean fromSearch;
    public static String nowPlayingCountry;
    public static String nowPlayingLanguage;
    public static Vector nowPlayingGenres;
    /**
     * URL of the station's first server, set by startPlaying and reused by stopPlaying and
     * softStop for the usage record.
     */
    private static String radioUrl;
    /**
     * Selects which list station stepping and updateUiControls use: favouriteList when true,
     * playlist when false.
     */
    public static boolean playingFromFavourite;
    public static boolean updateCheckDue;
    public static Vector playlist;
    public static Vector favouriteList;
    /**
     * Position of the current station in whichever list playingFromFavourite selects.
     */
    public static int playlistIndex;
    /**
     * Name of the preset waiting to be saved; addFavourite sets it before choosing a folder or
     * starting the save.
     */
    public static String pendingFileName;
    public static TrackInfo selectedSong;
    public static TrackInfo currentSong;
    /**
     * Kept across showScreen(0) calls so the player form is reused, and dropped by clearScreen(0)
     * and resetState.
     */
    private static PlayerForm playerForm;
    private static SearchScreen searchScreen;
    public static FolderSelectForm folderSelectForm;
    public static int subFolderIndex;
    public static int rootFolderIndex;
    public static int bufferSize;
    public static int timeoutSeconds;
    public static int lastTypeItem;
    public static Vector recentSongs;
    /**
     * Holds the form under construction only during showScreen and is cleared at the start and end
     * of each call.
     */
    private static VisibilityForm visibleForm;
    /**
     * Non-null only between startPlaying and the next stopPlaying or softStop, which save it once
     * and then clear it.
     */
    private static StationPage usageLog;
    /**
     * Start time of the playback session in milliseconds; also used as the session id and as the
     * base of the duration.
     */
    private static long sessionStartTime;
    public static String connectedFrom;
    /**
     * Preset-save thread; moveFileToFolder ignores new requests while it is still alive.
     */
    private static Thread moveThread = null;
    public static boolean detailFromPlayer;
    public static boolean segmentReady;
    public static boolean updateAvailable;
    public static boolean restrictedMode;
    public static int selectedMenuItem;
    public static int lastMenuItem;
    public static int stationIndex;
    /**
     * Starts at -1, so no menu row counts as selected until one is set.
     */
    public static int menuIndex = -1;
    public static String listingOperation;
    public static String listingId;

    /**
     * Runs once before the first screen. It returns false only when the declared data size exceeds
     * the free space, when a working folder can't be created or when XmlParser.initParser throws;
     * every other failure is logged and defaults are kept. The order matters: the display must
     * exist before the dialogs, the folders before the recent-songs load and the record store is
     * read before the player gets its volume. The starting station is chosen last, because
     * updateFavouriteList and updateUiControls depend on all of the above.
     */
    public static boolean initialize() {
    	
    	// A canvas is created here only to ask the device whether it reports pointer events.
    	BlankCanvas blankCanvas = new BlankCanvas();
        hasPointerEvents = blankCanvas.hasPointerEvents();
        String logPath;
        if ((logPath = InternetRadio.instance.getAppProperty("IRA_log_path")) != null && logPath.length() != 0) {
        	String rootPath;
        	if ((rootPath = (logPath = logPath.toLowerCase()).toLowerCase()).equals("auto")) {
                
        		rootPath = RadioConfig.privateDir;
        		rootPath+="iRappLog.txt";
        		logFilePath = rootPath;
        		
            } else {
                logFilePath = "file:///" + logPath;
            }
       	
            LogWriter.logMessage("iRappLog.txt" + logFilePath);
            
            // Opened only after logFilePath is set, since the writer needs to know where the log
            // goes.
            LogWriter.openLog();
        }
        
        String dataSize;
        // When the property is present, its number is compared with availableSize() of the first
        // configured root, and startup stops if it is larger. For example, 500000 against 300000
        // free returns false. A value that won't parse, or a root that won't open, is only logged
        // and startup goes on.
        if ((dataSize = InternetRadio.instance.getAppProperty("application-Data-Size")) != null) {
            LogWriter.logMessage("application-Data-Size is:" + dataSize);
            FileConnection rootDir = null;
            try {
                long requiredSize = Long.parseLong(dataSize);
                rootDir = (FileConnection) Connector.open(RadioConfig.directories[0]);
                long freeSize = rootDir.availableSize();
                LogWriter.logMessage("Free size of system is:" + freeSize);
                if (requiredSize > freeSize) {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogWriter.logMessage("Failed to get free space.");
            } finally {
                // The root connection is closed on every path, including the early return false
                // above.
                if (rootDir != null) {
                    try {
                        rootDir.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if ((serverUrl = InternetRadio.instance.getAppProperty("IRA_ISDS_SERVER")) == null || serverUrl.length() == 0) {
            serverUrl = "http://203.0.113.10/isds";
            LogWriter.logMessage("Server not define in jad file, Use test server..." + serverUrl);
        }

        // Each URL is a prefix that callers complete by appending a type, search text or channel
        // id; presetUrl and channelPresetUrl hold the same string.
        browseUrl = serverUrl + "/do/directory/browse?type=";
        searchUrl = serverUrl + "/do/directory/browse?type=channels&searchText=";
        
        presetUrl = serverUrl + "/do/directory/getPreset?channelid=";
        channelPresetUrl = serverUrl + "/do/directory/getPreset?channelid=";
        logUsageUrl = serverUrl + "/do/service/logUsage";
        
        iridUrl = serverUrl + "/do/service/getIrid";
        adUrl = serverUrl + "/do/directory/getAd";
        // Kept at 100 when the property is absent or not numeric, because Integer.parseInt throws
        // for null as well as for bad text and the exception is swallowed.
        listSizeLimit = 100;
        try {
            listSizeLimit = Integer.parseInt(InternetRadio.instance.getAppProperty("IRA_size_of_list"));
        } catch (Exception e) {
        }

        display = Display.getDisplay(InternetRadio.instance);
        isOviMusicEnabled = true;
        try {
        	// An IOException from the check turns the flag off instead of leaving the default
        	// true.
        	isOviMusicEnabled = Clock.isAppEnabled("OviMusic");
        } catch (IOException ex) {
            isOviMusicEnabled = false;
            ex.printStackTrace();
        }
        LogWriter.logMessage("OviMusic enabled:" + isOviMusicEnabled);
        
        try {
        	// loadRecentSongs returns null when the file is missing, and an IOException also
        	// leaves the field null, so the check below always ends with a usable vector.
        	recentSongs = loadRecentSongs();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (recentSongs == null) {
        	recentSongs = new Vector();
        }
        // The folders must exist before the parser and the record store are set up, and a failure
        // aborts startup.
        if (!createDirectories()) {
            LogWriter.logMessage("Control:setUp() Error create env.");
            return false;
        }
        try {
            XmlParser.initParser();
        } catch (Exception e) {
            return false;
        }

        segmentFiles = new Vector();

        dataService = new RadioDataService();

        // The store is created if it is absent and seeded only while it holds no records. Three
        // records are added in a fixed order (an int 9, an empty UTF string and a long 0), so
        // their record ids follow that order.
        RecordStore rec = null;
        // stays false when the record store failed, so the defaults below are kept
        boolean readSettings = true;
        try {
            rec = RecordStore.openRecordStore("IRApp", true);
            if (rec.getNumRecords() == 0) {
                LogWriter.logMessage("Init record.....");


                String macroId = "";

                ByteArrayOutputStream bos = null;
                DataOutputStream dops = null;
                byte[] volBuf = null;
                byte[] nameBuf = null;
                byte[] idleBuf = null;
                try {
                    bos = new ByteArrayOutputStream();
                    dops = new DataOutputStream(bos);
                    // All three values go through the same DataOutputStream, and bos is reset
                    // between writes so each buffer holds exactly one encoded value.
                    dops.writeInt(9);

                    dops.flush();
                    volBuf = bos.toByteArray();

                    bos.reset();
                    dops.writeUTF(macroId);
                    dops.flush();
                    nameBuf = bos.toByteArray();

                    bos.reset();
                    dops.writeLong(0);
                    dops.flush();
                    idleBuf = bos.toByteArray();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (dops != null) {
                            dops.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                rec.addRecord(volBuf, 0, volBuf.length);
                rec.addRecord(nameBuf, 0, nameBuf.length);
                // idleBuf is null only when writing failed before the last value; an empty byte
                // array is stored instead.
                if (idleBuf == null) {
                    idleBuf = "".getBytes();
                }
                rec.addRecord(idleBuf, 0, idleBuf.length);

            }

        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            LogWriter.logError(ex.getMessage());

        } catch (RecordStoreNotFoundException ex) {
            LogWriter.logError(ex.getMessage());
            ex.printStackTrace();

        } catch (RecordStoreException ex) {
            LogWriter.logError(ex.getMessage());
            ex.printStackTrace();
            appId = null;
            playerVolume = 9;
            readSettings = false;
            
        } finally {
            // The store is closed whether or not seeding succeeded, so each later reader opens it
            // fresh.
            try {
                if (rec != null) {
                    rec.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException ex) {
                LogWriter.logError(ex.getMessage());
            } catch (RecordStoreException ex) {
                LogWriter.logError(ex.getMessage());
            }
        }

        if (readSettings) {
            appId = RadioDataService.loadIrid();
            playerVolume = Clock.getVolume();
        }

        LogWriter.logMessage("iRApp id:" + appId);
        LogWriter.logMessage("iRApp player volume:" + playerVolume);
        
        // The player is created after playerVolume is known; startPlaying applies that volume
        // before each start.
        radioPlayer = new RadioPlayer();

        notifierHolder = new BufferingDialog(display);
        // Receives the presets of the folder that the favourite search settles on, and becomes
        // favouriteList when that search finds anything.
        final Vector found = new Vector();
        Clock.setIdle(true);
        // With no last station, the favourites are searched without an id: the first folder that
        // yields any preset fills found, and its first entry becomes the current station at index
        // 0.
        if (lastPlayedStationId == null || lastPlayedStationId.length() == 0) {
            findPresetInFavourite(null, found);

            if (found.size() != 0) {
                updateFavouriteList(found, 0);
                currentStation = (ChannelInfo) favouriteList.firstElement();
                playingFromFavourite = true;
            } else {
                playingFromFavourite = false;
            }
        } else {
            LogWriter.logMessage("lastPlayedStationId = " + lastPlayedStationId);
            int index;
            // A match puts its folder's presets in found and returns the match's position there.
            // Otherwise the station is fetched from the server, and DataCache.stopped is cleared
            // first so a stale cancel doesn't make getPreset fail at once.
            if (-1 != (index = findPresetInFavourite(lastPlayedStationId, found))) {
                updateFavouriteList(found, index);
                currentStation = (ChannelInfo) favouriteList.elementAt(index);
                playingFromFavourite = true;
            } else {
                DataCache.stopped = false;
                getPreset(lastPlayedStationId);
                playingFromFavourite = false;
            }
        }
        updateUiControls();
        favouritesFull = Clock.isFavouritesFull();
        inSubFolder = Clock.isInSubFolder();
        SelfUpdater.loadStoredState();
        // 604800000 ms is 7 × 24 × 3600 × 1000, so an update check is due once a week has passed
        // since the stored last check time.
        updateCheckDue = System.currentTimeMillis() - SelfUpdater.getLastCheckTime() >= 604800000L;
        askDataCost = true;
        
        return true;
    }

    /**
     * Returns the level reported by the player, or 0 before initialize has created it; the stored
     * playerVolume is not changed here.
     */
    public static int setPlayerVolume(final int level) {
    	int newLevel;
    	if (radioPlayer != null) {
    		newLevel = radioPlayer.setVolume(level);
        } else {
        	newLevel = 0;
        }
    	return newLevel;
    }
    
    
    /**
     * Opens the first eleven configured folders in order and creates each missing one. The first
     * IOException stops the loop and returns false, leaving the later folders uncreated. Each
     * connection is set to null after closing so the finally block closes only one that is still
     * open.
     */
    private static boolean createDirectories() {
        FileConnection testMemory = null;
        try {
            int i = 0;
            while (i < 11) {
                testMemory = (FileConnection) Connector.open(RadioConfig.directories[i]);
                LogWriter.logMessage("Make dir:" + RadioConfig.directories[i]);
                if (!testMemory.exists()) {
                    testMemory.mkdir();
                }
                testMemory.close();
                testMemory = null;
                ++i;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (testMemory != null) {
                try {
                    testMemory.close();
                } catch (IOException ex) {
                }
            }
            System.gc();
        }
        return true;
    }

    /**
     * song must be non-null because its name is logged before it is stored; the player form is
     * refreshed only if it currently exists.
     */
    public static void updateSongInfo(final TrackInfo song) {
    	LogWriter.logMessage("songInfoUpdated(SongInformation newSong):" + song.getName());
    	currentSong = song;
        if (playerForm != null) {
        	playerForm.refreshTrack();
        }
    }

    /**
     * Copies the genres, language and country of currentStation for the playing session; the
     * genres vector must be non-null because its size is logged. clearPlayingInfo undoes this when
     * playback stops.
     */
    private static void loadPlayingInfo() {
        
    	if (currentStation == null) {
            LogWriter.logWarning("Error get setupPlayingInfo().");
        } else {
        	nowPlayingGenres = currentStation.getGenres();
        	LogWriter.logMessage("Now playing station genres set is:" + nowPlayingGenres.size());
            for (int j = 0; j < nowPlayingGenres.size(); j++) {
            	LogWriter.logMessage(((Genre) nowPlayingGenres.elementAt(j)).getName());
            }

            nowPlayingLanguage = currentStation.getLanguageCode();
            nowPlayingCountry = currentStation.getCountryCode();
        }
    }

    private static void clearPlayingInfo() {
    	currentSong = null;
    	nowPlayingGenres = null;
        nowPlayingLanguage = null;
        nowPlayingCountry = null;
    }

    
    /**
     * Screens 0, 5 and 7 are shown directly and return early. The others build a new form, run its
     * update and commit it only if DataCache.stopped is still false; otherwise the previous form
     * is shown again and currentScreen is kept. For example, showScreen(3) from screen 2 with a
     * cancelled download shows the TypeListForm again and currentScreen stays 2. An unknown id
     * shows nothing.
     */
    public static void showScreen(final int screenId) {
    	isLocked = currentForm instanceof FavouriteForm;
    	visibleForm = null;
        switch (screenId) {
            // Entering the player drops all cached browsing data before the reused player form is
            // shown.
            case 0:
            	clearCaches();
                if (playerForm == null) {
                	playerForm = new PlayerForm();
                }

                currentScreen = screenId;
                currentForm = playerForm;

                display.setCurrent(playerForm);
                return;
            case 1:
                visibleForm = new MainMenuForm();
                break;
            case 2:
            	listReady = false;
                listRequested = false;
            	quickSearchFilter = null;
            	visibleForm = new TypeListForm();
                break;
            case 3:
            	listRequested = false;
                quickSearchFilter = null;
            	listReady = false;
            	visibleForm = new StationListForm();
                break;
            case 4:
            	visibleForm = new DetailForm();
                break;
            case 5:
            	
            	// The search screen reference is dropped right after it is shown, so it is not
            	// kept here after display.
            	searchPosition = 0;
                searchScreen = new SearchScreen();
                currentScreen = screenId;
                currentForm = searchScreen;
                display.setCurrent(searchScreen);
                searchScreen = null;
                return;

            case 6:
            	visibleForm = new FavouriteForm();
                break;
            case 7:
                // The folder form is built and updated only once and reused until clearScreen(7)
                // or clearCaches drops it. currentScreen and currentForm are not changed, so
                // isLocked and checkPlaying still act on the form underneath.
                if (folderSelectForm==null) {
                	(folderSelectForm = new FolderSelectForm()).update();
                }
                display.setCurrent( folderSelectForm);
                return;
            case 8:
            	visibleForm = new RecentSongsForm();
                break;

            case 9:
            	visibleForm = new StationInfoForm();
                break;
            case 10:
                // Remembers where the user came from before this screen replaces the current one.
                previousScreen = currentScreen;
                visibleForm = new MainScreen();
                break;
            case 11:
            	isLocked = true;
            	visibleForm = new StationListScreen();
                break;
            case 12:
            	isLocked = true;
            	visibleForm = new GenreListScreen();
                break;

            default:
                break;
        }

        if (visibleForm != null) {
            // The cancel flag is cleared before the update so that only a cancel during this
            // update stops the switch.
            DataCache.stopped = false;
            visibleForm.update();

            if (DataCache.stopped) {
                display.setCurrent(currentForm);
            } else {
                currentScreen = screenId;

                currentForm = visibleForm;
                display.setCurrent(visibleForm);
            }
        }

        visibleForm = null;
    }

    /**
     * Releases the cached data of the screen being left. Ids without a case only trigger garbage
     * collection.
     */
    public static void clearScreen(final int screenId) {
        switch (screenId) {
        case 0:
        	clearCaches();
        	playerForm = null;
            break;

            case 2:
                reloadTypeAd = true;
                browserTitle = null;
                genresBrowser = null;
                languagesBrowser = null;
                countriesBrowser = null;
                break;

            case 3:
            	reloadStationAd = true;
            	listTitle = null;
            	stationResults = null;
                break;
            case 4:
            	presetCandidate = null;
                break;
            // The folder form never became currentForm, so isLocked is recomputed from the form it
            // was shown over.
            case 7:
            	isLocked = currentForm instanceof FavouriteForm;
            	folderSelectForm = null;
                break;
            case 11:
            	quickSearchFilter = null;
                break;
        }

        System.gc();
    }
    
    /**
     * Logs the memory in use before and after collection, and sets both ad reload flags so the
     * next list screens fetch their ads again.
     */
    private static void clearCaches() {
        LogWriter.logMessage("Test memory:"+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()));
        
        reloadTypeAd = true;
    	reloadStationAd = true;
    	presetCandidate = null;
        genresBrowser = null;
        languagesBrowser = null;
        countriesBrowser = null;
        stationResults = null;
        browserTitle = null;
        listTitle = null;
        folderSelectForm = null;
        quickSearchFilter = null;
        
        System.gc();
        LogWriter.logMessage("Test memory:"+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()));
    }

    /**
     * Drops form and browsing references. It does not touch the playback state: currentStation,
     * isPlaying and the station lists.
     */
    public static void resetState() {
    	playerForm = null;
        quickSearchFilter = null;
        typeAd = null;
        stationAd = null;
        lastSearchText = null;
        currentForm = null;
        moveFileName = null;
        subFolderName = null;
        favouriteFolderName= null;
        browserTitle = null;
        listTitle = null;
        pendingFileName = null;
        genresBrowser = null;
        languagesBrowser = null;
        countriesBrowser = null;
        stationResults = null;
        presetCandidate = null;
    }

    /**
     * Returns false when there is no current station or server URL, or when sending the logs was
     * cancelled; otherwise it returns the player's own start result. A running session is stopped
     * first so its usage record is saved before the new one is created.
     */
    public static boolean startPlaying(final boolean setupControls) {
        if (currentStation == null) {
            return false;
        }
        
        if (isPlaying) {
            LogWriter.logMessage("close radioPlayer before start a new one.");
            stopPlaying(null);
        }
        
        isOviLinkAvailable = currentStation.isMusicStoreEnabled();
        // The station's name is used as its id, here and in the favourite file matching.
        lastPlayedStationId = currentStation.getName();
        Clock.setIdle(false);
        
        usageLog = new StationPage();
        sessionStartTime = System.currentTimeMillis();
        usageLog.setStartTime(Clock.timestamp());
        LogWriter.logMessage("log time");

        usageLog.setConnectedFrom(connectedFrom);
        // The session id is the start time in milliseconds written as a decimal string.
        usageLog.setSessionId(sessionStartTime + "");
        usageLog.setChannelId(currentStation.getName());
        GroupEntry siteInfo = new GroupEntry();
        Station siteOperator = new Station();
        siteOperator.setName(System.getProperty("com.nokia.mid.networkID"));
        siteOperator.setUrl(RadioConfig.mobileNetworkCode);
        LogWriter.logMessage("Operator");
        siteInfo.setGroup(siteOperator);
        String accessMethod = null;
        try {
        	int networkMode;
        	// Mode 2 maps to "wlan", 1 to "cdma" and 0 to "gprs"; any other value, or an
        	// IOException, leaves the access method null.
        	if ((networkMode=Clock.getNetworkMode()) == 2){
        		accessMethod = "wlan";
        	}else if (networkMode == 1){
        		accessMethod = "cdma";
        	}else if (networkMode == 0){
        		accessMethod = "gprs";
        	}
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        siteInfo.setName(accessMethod);

        usageLog.setConnection(siteInfo);
        LogWriter.logMessage("Connection");
        
        // Only the first listed server is used, so the station must have at least one server
        // entry.
        Vector nextList = currentStation.getServers();
        ListEntry ipEntry = (ListEntry) nextList.elementAt(0);
        radioUrl = ipEntry.getName();
        if (radioUrl == null) {
            return false;
        }

        try {
        	// A failure to send pending logs is only logged and playback still starts.
        	dataService.sendLogs();
        } catch (IOException ex) {
            LogWriter.logWarning("Error send logs:" + ex.getMessage());
        } catch (Exception ex) {
            LogWriter.logError("Error send logs:" + ex.getMessage());


        }

        // If the log upload was cancelled, the display is restored and nothing is started;
        // isPlaying stays false because it is set only after this check.
        if (DataCache.stopped) {
            notifierHolder.restoreDisplay();
            return false;
        }


        if (setupControls) {
            notifierHolder.showBuffering(Texts.get(87));
        }
        isPlaying = true;

        loadPlayingInfo();
        LogWriter.logMessage("radioURL:" + radioUrl);
        // The stored volume is applied before each start so a new player begins at the saved
        // level.
        radioPlayer.setVolume(playerVolume);
        boolean result = radioPlayer.startPlayer(radioUrl, ipEntry.getIndex());
        updateUiControls();
        
        return result;
    }

    /**
     * Completes and saves the session's usage record, closes the player with true and clears the
     * playing information, then refreshes the current list form and the player controls. A
     * non-null reason is shown as a warning, and a reason equal to text 85 marks the connection as
     * failed in the record.
     */
    public static void stopPlaying(String reason) {
        if (notifierHolder.buffering) {
            notifierHolder.hideBuffering();
        }
        
        if (reason != null) {
            notifierHolder.showWarning(reason);
        }
        
        // A negative elapsed time is clamped to 1 ms. The cast binds before the division, so
        // 125400 ms is stored as 125 seconds.
        long actualPlaybackDuration = System.currentTimeMillis() - sessionStartTime;
        if (actualPlaybackDuration < 0L) {
            actualPlaybackDuration = 1L;
        }


        if (usageLog != null) {

            usageLog.setDuration((int) actualPlaybackDuration / 1000);


            LogEntry call = new LogEntry();
            call.setUrl(radioUrl);
            if (reason!=null && reason.equals(Texts.get(85))) {
                call.setStatus("connectionFailed");
            } else {
                call.setStatus("Connected");
            }
            Vector callList = new Vector();
            callList.addElement(call);
            usageLog.setServerResults(callList);
            usageLog.setTerminatedBy("User");
            ReportWriter.saveSessionReport(usageLog);
            // The record is cleared so that a second stop before the next start saves nothing
            // more.
            usageLog = null;
        }
        isPlaying = false;
        radioPlayer.closePlayer(true);
        clearPlayingInfo();
        // Passing false also restores the saved form title.
        checkPlaying(false);
        updateUiControls();
    }
    
    /**
     * Saves the same usage record as stopPlaying but closes the player with false. The buffering
     * dialog is hidden and the warning shown only after the controls are refreshed.
     */
    public static void softStop(String displayText) {
    	LogWriter.logMessage("softStop() start...");
        
    	
    	long actualPlaybackDuration = System.currentTimeMillis() - sessionStartTime;
        if (actualPlaybackDuration < 0L) {
            actualPlaybackDuration = 1L;
        }


        if (usageLog != null) {

            usageLog.setDuration((int) actualPlaybackDuration / 1000);


            LogEntry call = new LogEntry();
            
            call.setUrl(radioUrl);
            if (displayText!=null && displayText.equals(Texts.get(85))) {
                call.setStatus("connectionFailed");
            } else {
                call.setStatus("Connected");
            }
            Vector callList = new Vector();
            callList.addElement(call);
            usageLog.setServerResults(callList);
            usageLog.setTerminatedBy("User");
            ReportWriter.saveSessionReport(usageLog);
            usageLog = null;
        }
        LogWriter.logMessage("softStop() mid...");
        isPlaying = false;
        
    	radioPlayer.closePlayer(false);
    	clearPlayingInfo();
        checkPlaying(false);
        updateUiControls();
        LogWriter.logMessage("softStop() end...");
        
        if (notifierHolder.buffering) {
            notifierHolder.hideBuffering();
        }
        
        if (displayText != null) {
            notifierHolder.showWarning(displayText);
        }
    }

    /**
     * Stores the caller's vector itself; updateFavouriteList later empties it with
     * removeAllElements, so the caller's copy is cleared too.
     */
    public static void setPlaylist(Vector playlist, int index) {
    	RadioControl.playlist = playlist;
    	playlistIndex = index;
    }

    
    /**
     * Moves playlistIndex one step and starts a thread that switches to that station; no step is
     * taken while nextThread is non-null. In favourites mode, a step past either end clamps the
     * index and returns without a thread: with three favourites at index 2, forward makes it 3, it
     * is set back to 2 and nothing starts. In playlist mode the index is clamped the same way, but
     * the reconnect thread still starts.
     */
    public static void toNextStation(boolean next){
    	LogWriter.logMessage("toNextStation() index:"+ playlistIndex);
        if (nextThread!=null) {
        	LogWriter.logMessage("lastNextThread is busy.");
            return;
        }
        if (playingFromFavourite) {
        	LogWriter.logMessage("toNextStatino(boolean) playInFavourite");
        	final boolean forward = next;
            
        	LogWriter.logMessage("nextFavourte(final boolean next) start...");

            if (favouriteList==null||favouriteList.size()==0) {
                return;
            }
            if (isPlaying) {
            	notifierHolder.showBusy(Texts.get(90));
            }

            if (forward) {
            	playlistIndex++;
                if (playlistIndex>favouriteList.size()-1) {
                	playlistIndex = favouriteList.size()-1;
                    return;
                }
            } else {
            	playlistIndex--;
                if (playlistIndex<0) {
                	playlistIndex = 0;
                    return;
                }
            }

            nextThread = new Thread(new FavouriteNavigator(forward));
            nextThread.start();

            LogWriter.logMessage("nextFavourte(final boolean next) end...");

        } else {
        	LogWriter.logMessage("toNextStatino(boolean) not playInFavourite");
        	final boolean forward = next;
        	if (playlist==null||playlist.size()==0) {
                return;
            }

            if (forward) {
            	playlistIndex++;
                if (playlistIndex>playlist.size()-1) {
                	playlistIndex = playlist.size()-1;
                }
            } else {
            	playlistIndex--;
                if (playlistIndex<0) {
                	playlistIndex = 0;
                }
            }

        	nextThread = new Thread(new ReconnectTask(forward));
            // The skip flag is cleared before the thread starts so it can't see a value left by an
            // earlier step.
            skipPending = false;
            notifierHolder.showBusy(Texts.get(90));
            nextThread.start();
        }
    }

    /**
     * Previous is enabled when playlistIndex is not 0, and next when it is not the last position
     * of the active list. With four entries at index 3, previous is on and next is off; with one
     * entry both are off. Both stay off without a current station or with an empty list, and the
     * active-channel flag depends only on currentStation. The state is pushed to PlayerForm even
     * when no player form exists.
     */
    public static void updateUiControls() {
        LogWriter.logMessage("setupUIControl() start");

        boolean enablePrevious=false;
        boolean enableNext=false;
        boolean hasActiveChannel=false;
        if (playingFromFavourite) {

            if (currentStation!=null && favouriteList!=null && favouriteList.size()>0) {
                LogWriter.logMessage("playingPresettFavourite.size() = "+favouriteList.size());
                LogWriter.logMessage("indexOfPlayingSet = "+playlistIndex);
                if (playlistIndex != 0) {
                    enablePrevious = true;
                } else {
                    enablePrevious = false;
                }

                if (playlistIndex != favouriteList.size() - 1) {
                    enableNext = true;
                } else {
                    enableNext = false;
                }
            }
        } else {
            if (currentStation!=null&&playlist != null && playlist.size() > 0) {
                if (playlistIndex != 0) {
                    enablePrevious = true;
                } else {
                    enablePrevious = false;
                }

                if (playlistIndex != playlist.size() - 1) {
                    enableNext = true;
                } else {
                    enableNext = false;
                }
            }
        }


        if (currentStation != null) {
            hasActiveChannel = true;
        }

        PlayerForm.setPlaybackState(enablePrevious, enableNext, hasActiveChannel);

        if (playerForm != null) {
        	playerForm.refresh();
        }
    }
    
    /**
     * Asks whichever list form is current to redraw its playing marker; any other form is left
     * alone. A false status also restores the saved title and ends the percent display.
     */
    public static void checkPlaying(boolean status) {
        if (currentForm instanceof StationListForm) {
            try {
                ((StationListForm) currentForm).highlightPlaying();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (currentForm instanceof TypeListForm) {
            ((TypeListForm) currentForm).refresh();
            LogWriter.logMessage("TypeListForm checkPlaying");
        } else if (currentForm instanceof FavouriteForm) {
            ((FavouriteForm) currentForm).updatePlayingState();
            ((FavouriteForm) currentForm).updateItemCommands();
        } else if (currentForm instanceof StationListScreen) { 
		((StationListScreen) currentForm).updatePlayingIndicator();
		LogWriter.logMessage("QuickSearchListForm checkPlaying");
        } else if (currentForm instanceof GenreListScreen) {
        	((GenreListScreen) currentForm).refreshSelection();
            LogWriter.logMessage("QuickSearchTypeListForm checkPlaying");
        }
        if (!status){
            restoreTitle();
        }
    }
    
    
    /**
     * Deletes every entry listed in the temporary folder. The first error ends the loop and is
     * only logged, and both connections are closed in the finally block whichever way the loop
     * ended.
     */
    public static void removeTmpFiles() {
        FileConnection audioFile = null;
        FileConnection file = null;
        LogWriter.logMessage("Remove tmp file start ...");
        try {
            audioFile = (FileConnection) Connector.open(RadioConfig.directories[2]);
            Enumeration list;
            if ((list = audioFile.list()) != null) {

                while (list.hasMoreElements()) {
                    String fileName = list.nextElement().toString();
                    LogWriter.logMessage("Tmp file is:" + fileName);
                    file = (FileConnection) Connector.open(RadioConfig.directories[2] + fileName);
                    file.delete();
                    file.close();
                    file = null;
                }
            }
            LogWriter.logMessage("Remove tmp file finished...");
        } catch (IOException ex) {
            ex.printStackTrace();
            LogWriter.logError("Error:" + ex.getMessage());
        } catch (Exception ex) {
            LogWriter.logMessage("Error in removeTmpAudio:"+ex.getMessage());
        } finally {
            if (audioFile != null) {
                try {
                    audioFile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            System.gc();
            LogWriter.logMessage("Remove tmp file end  ...");
        }

    }
    
    /**
     * presetCandidate is cleared first so that any failure leaves it null. Only the first item
     * returned for the id is kept, and a cancelled or empty download returns false.
     */
    public static boolean findChannelPreset(String presetId) {
    	presetCandidate = null;
        Vector items;
        try {

            if ((items = DataCache.loadItems(presetUrl, presetId)) == null || DataCache.stopped) {
                return false;
            }
            if (items.size() <= 0) {
                return false;
            }
            presetCandidate = (ChannelInfo) items.elementAt(0);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A null preset is rejected and leaves the previous candidate in place.
     */
    public static boolean setPresetCandidate(ChannelInfo preset) {
        if (preset == null) {
            return false;
        }
        presetCandidate = null;
        presetCandidate = preset;
        return true;
    }
    
    /**
     * Replaces currentStation only on success; a failed, empty or cancelled fetch keeps the
     * previous station.
     */
    public static boolean getPreset(final String id){
    	LogWriter.logMessage("getPreset(String channelId):"+id);
        Vector items;
        
        try {
            if ((items = DataCache.loadItems(presetUrl, id)) == null || DataCache.stopped) {
                return false;
            }
            if (items.size() <= 0) {
                return false;
            }
            LogWriter.logMessage("StationList:getPreset(String channelId) get preset.");
            currentStation = (ChannelInfo) items.elementAt(0);
            return true;
        } catch (Exception ex) {
        	LogWriter.logMessage("Get preset error:"+ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * Ids 0 to 5 map to the display's six theme colours; any other id returns 0x000000.
     */
    public static int getThemeColor(int id) {
        int color = 0x000000;
        switch (id) {
            case 0:
                color = RadioControl.display.getColor(Display.COLOR_BACKGROUND);
                break;
            case 1:
                color = RadioControl.display.getColor(Display.COLOR_BORDER);
                break;
            case 2:
                color = RadioControl.display.getColor(Display.COLOR_FOREGROUND);
                break;
            case 3:
                color = RadioControl.display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
                break;
            case 4:
                color = RadioControl.display.getColor(Display.COLOR_HIGHLIGHTED_BORDER);
                break;
            case 5:
                color = RadioControl.display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
                break;
        }
        return color;
    }

    /**
     * The volume is saved before exit because nothing runs after the application exits.
     */
    public static void saveVolumeAndClose() {
    	Clock.saveVolume(playerVolume);
        InternetRadio.instance.exit();
        
    }  

    public static void pauseApp() {
    	InternetRadio.instance.goToBackground();
    }
    
    
    /**
     * A null id is ignored and an id already in favourites only shows a message. Otherwise the id
     * waits in pendingFileName: the user picks a folder on screen 7 when any subfolder exists, and
     * without subfolders it is saved straight to the root, shown as a null folder.
     */
    public static void addFavourite(String id){
        if (id == null) {
            return;
        }
        
        if (isChannelInFavourite(id)) {
            notifierHolder.showMessage(Texts.get(58));
            return;
        }
        
        pendingFileName = id;
        if (hasFavouriteFolders()) {
        	showScreen(7);
        } else {
        	moveFileToFolder(null);
        }
    }

    /**
     * A call is ignored while the previous save thread is alive. The busy dialog is shown before
     * the thread starts so the user sees it at once.
     */
    public static void moveFileToFolder(String targetFolder) {    	
        LogWriter.logMessage("moveFileToFolder...");
        if (moveThread!=null && moveThread.isAlive()) {
            return;
        }
        notifierHolder.showBusy(Texts.get(90));
        moveThread = new Thread(new PresetSaver(targetFolder));
        moveThread.start();
    }
     
    
    /**
     * Acts only while playing from favourites and when the target folder equals the folder being
     * played, with two nulls meaning the root. The new preset is inserted at its file's position
     * in the folder listing and playlistIndex moves to the current station's position. For
     * example, with files a, b, c, new b and playing c, b goes in at 1 and the index becomes 2.
     */
    public static void addPresetToFavourite(ChannelInfo currentChannel, String favouriteFolderName) {
        //check whether the category is the same as currently playing set
        if (playingFromFavourite) {
            boolean sameFolder = false;
            if ((RadioControl.favouriteFolderName==null&&favouriteFolderName==null) || (RadioControl.favouriteFolderName!=null&&RadioControl.favouriteFolderName.equals(favouriteFolderName))) {
                sameFolder = true;
            }
            if (sameFolder) {
                LogWriter.logMessage("favouritePlayingFolderName = "+RadioControl.favouriteFolderName);
                LogWriter.logMessage("folderName = "+favouriteFolderName);
                LogWriter.logMessage("add new preset to favourite list");
                int[] indexes = getFavouriteIndexes(favouriteFolderName, currentChannel.getName());
                int aPresetIndex = indexes[0];
                int newIndex = indexes[1];
                LogWriter.logMessage("preset Index = "+aPresetIndex);
                LogWriter.logMessage("new current preset index = "+newIndex);

                if (favouriteList!=null) {
                    favouriteList.insertElementAt(currentChannel, aPresetIndex);
                    playlistIndex = newIndex;
                    updateUiControls();
                }
            }
        }
    }
    
    /**
     * Counts only file entries, meaning names that don't end in "/". The first slot gets the
     * position of fileName and the second the position of the current station; an unmatched slot
     * stays 0. The positions follow the listing order, which searchFavouriteFolders also uses to
     * build favouriteList.
     */
    private static int[] getFavouriteIndexes(String favouriteFolderName, String fileName) {
        int[] indexes = new int[2];
        int aIndex = 0;
        int index = -1;
        String filePath = null;
        if (favouriteFolderName==null) {
            filePath = RadioConfig.directories[3];
        } else {
            filePath = RadioConfig.directories[3]+favouriteFolderName;
        }
        FileConnection file = null;

        try {
            file =  (FileConnection) Connector.open(filePath);
            if (file.exists()) {

                Enumeration list;
                list = file.list();

                while (list.hasMoreElements()) {

                    String itemName = (String) list.nextElement();
                    if (itemName.endsWith("/")==false) {
                        index++;
                        LogWriter.logMessage(" file name = "+itemName);
                        LogWriter.logMessage("i = "+index);
                        if (itemName.equals(fileName)) {
                            aIndex = index;
                            indexes[0] = aIndex;
                            LogWriter.logMessage("aIndex = "+aIndex);
                        }
                        if (currentStation!=null && itemName.equals(currentStation.getName())) {
                            indexes[1] = index;
                            LogWriter.logMessage("index = "+ -1);
                        }
                    }

                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return indexes;
    }
    
    
    /**
     * Returns true when any entry directly in the favourites root is a folder. The root connection
     * is closed before its listing is walked, and an entry that fails to open is skipped.
     */
    public static boolean hasFavouriteFolders() {
        FileConnection favoriteDir = null;
        Enumeration list = null;
        boolean isFolderExisted = false;
        try {
        	
            if ((favoriteDir= (FileConnection) Connector.open(RadioConfig.directories[3])).exists()) {
                list = favoriteDir.list();
            }
        } catch (Exception ex) {
            LogWriter.logError("isFolderExistedInFavourite failed");
            ex.printStackTrace();
        } finally {
            if (favoriteDir != null) {
                try {
                    favoriteDir.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        FileConnection favourite = null;
        if (list == null) {
            return false;
        }
        String fileName = null;
        while (list.hasMoreElements()) {
            try {
            	fileName = RadioConfig.directories[3] + list.nextElement();
                favourite = (FileConnection) Connector.open( fileName);
                if (favourite.isDirectory()) {
                    isFolderExisted = true;
                }
                favourite.close();
                favourite = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (favourite != null) {
                    try {
                        favourite.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    favourite = null;
                }
            }
        }
        return isFolderExisted;
    }
    
    /**
     * A null id counts as already present. Matches are exact names among the root's files and the
     * direct entries of each subfolder; deeper levels are not checked, and the scan goes on after
     * a match.
     */
    public static boolean isChannelInFavourite(final String id){
        if (id == null) {
            return true;
        }
        
        boolean isFavourite=false;
        FileConnection favoriteDir=null;
        
        Enumeration list=null;
               
        try {
        	if ((favoriteDir= (FileConnection) Connector.open(RadioConfig.directories[3])).exists()) {
                list = favoriteDir.list();
            }
        } catch (Exception ex) {
            // no favourites folder to look in
        } finally {
            if (favoriteDir != null) {
                try {
                    favoriteDir.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        FileConnection favourite = null;
        if(list==null){
            return false;
        }
        String fileName = null;
        
        while (list.hasMoreElements()) {
        	fileName = (String) list.nextElement();
            try {
                favourite = (FileConnection) Connector.open( RadioConfig.directories[3]+ fileName);
                if (favourite.isDirectory()){
                    Enumeration folderList = favourite.list();
                    while(folderList.hasMoreElements()){
                        String subFolderName = (String) folderList.nextElement();
                        if (id.equals(subFolderName)){
                            isFavourite=true;
                        }
                    }
                } else {
                    LogWriter.logMessage("Control.java isChannelInFavourite(id) File name:"+fileName);
                    if (id.equals(fileName)) {
                        isFavourite = true;
                    }
                }
                favourite.close();
                favourite = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if(favourite!=null){
                    try {
                        favourite.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    favourite = null;
                }
            }
        }
        return isFavourite;
    }
    
    /**
     * Checks whether we are on GPRS.
     *
     * @return <b>True</b> if there is GPRS, on any other case return <b>false</b>.
     */
    public static boolean isGprs() {
        // An unreadable network mode also counts as GPRS.
        int i;
        try {
            i = Clock.getNetworkMode();
            if (0 == i) {
                return true;
            }
        } catch (IOException ex) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Switches to favourites mode with newList, or leaves it when newList is null. The
     * non-favourite playlist is emptied and dropped either way, so station stepping uses only the
     * favourites afterwards.
     */
    public static void updateFavouriteList(Vector newList, int newIndex) {
        LogWriter.logMessage("updateListInFavourite...");
        playlistIndex = newIndex;
        if (playlist!=null) {
            playlist.removeAllElements();
            playlist = null;
        }
        if (newList!=null) {
            favouriteList = newList;
        } else {
            LogWriter.logMessage("updateListInFavourite remove all elements...");
            favouriteList=null;
            playingFromFavourite = false;
        }
        System.gc();
        updateUiControls();
        
    }
    
    /**
     * Starts at the favourites root with no folder queue, so a preset found in the root sets
     * favouriteFolderName to null.
     */
    private static int findPresetInFavourite(String id, Vector arg) {
    	int index = searchFavouriteFolders(id,RadioConfig.directories[3], null, arg);
        return index;
    }
    

    /**
     * Reads each file in filePath as one UTF string, parses it and appends the first station to
     * list; subfolder names are queued in folderList. The return value is the match's position
     * among this folder's parsed files, or -1. With an id, a miss empties list and searches the
     * next queued folder, so list ends up holding only the matching folder's presets. Without an
     * id, the search stops at the first folder that yields any preset.
     */
    private static int searchFavouriteFolders(String id,String filePath, Vector folderList, Vector list) {
        int index = -1;
        String folderName = null;
        Enumeration favourite = null;
        FileConnection file = null;
        int presetCount = -1;
        
        try {
        	file =  (FileConnection) Connector.open(filePath);
            if (file.exists()) {
            	favourite = file.list();
                if(folderList!=null){
                	// folderName is taken only in recursive calls, where getName gives the folder
                	// name with its trailing "/"; the trailing character is removed on a match.
                	folderName = file.getName();
                }
            }
            
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if(file!=null){
                try {
                    file.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        if(folderList==null){
        	folderList = new Vector();
        }
        FileConnection libraryFile = null;
        // A folder that is missing or can't be listed contributes nothing and returns -1.
        if(favourite==null){
            return -1;
        }
        String name = null;
        DataInputStream is;
        String contentStr;
        Vector structures;
        ChannelInfo structure;
        
        while (favourite.hasMoreElements()) {
        	name = (String) favourite.nextElement();
        	libraryFile = null;
            try {
            	libraryFile =  (FileConnection) Connector.open( filePath+ name);
                // continue skips the close below, but the finally block still closes the
                // connection because it is only set to null after a normal close.
                if (libraryFile.exists() == false) {
                    continue;
                }
                if (libraryFile.isDirectory()) {
                	folderList.addElement(name);
                } else {
                    is = libraryFile.openDataInputStream();
                    contentStr = is.readUTF();
                    is.close();
                    structures = null;
                    try {
                    	structures = XmlParser.parseStations(contentStr);
                    } catch (SAXException ex) {
                        ex.printStackTrace();
                    }
                    // A file that fails to parse or yields no station is skipped and is not
                    // counted in presetCount.
                    if (structures == null || structures.isEmpty()) {
                        continue;
                    }
                    presetCount++;
                    structure = (ChannelInfo) structures.elementAt(0);
                    list.addElement(structure);
                    LogWriter.logMessage("id = "+id);
                    LogWriter.logMessage("preset.getSdsid() = "+structure.getName());
                    
                    // The scan goes on after a match, so when several files share the id, the last
                    // one sets the index and the folder name. For example, id "x" as the second
                    // preset in folder "rock/" gives index 1 and the folder name "rock".
                    if(id!=null&&structure.getName().equals(id)){
                        if(folderName!=null&&folderName.length()!=0){
                            folderName = folderName.substring(0, folderName.length()-1);
                        }
                        LogWriter.logMessage("Control.favouritePlayingFolderName = "+folderName);
                        favouriteFolderName = folderName;
                        index = presetCount;
                    }
                }
                libraryFile.close();
                libraryFile = null;
                
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (libraryFile != null) {
                    try {
                    	libraryFile.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Listed subfolder names end in "/", so appending one to the root gives the next folder's
        // path.
        if(id==null){
            if(list.isEmpty()&&folderList.isEmpty()==false){
                String nextFolder = (String) folderList.elementAt(0);
                folderList.removeElementAt(0);
                index = searchFavouriteFolders(id,RadioConfig.directories[3] + nextFolder,folderList, list);
            }
            
        }else{
            if (index == -1) {
            	list.removeAllElements();
                if (!folderList.isEmpty()) {
                    String nextFolder = (String) folderList.elementAt(0);
                    folderList.removeElementAt(0);
                    index = searchFavouriteFolders(id, RadioConfig.directories[3] + nextFolder, folderList, list);
                }
            }
        }
        LogWriter.logMessage("find preset index = "+index);
        return index;
        
    }
    
    
    /**
     * A request the platform can't handle is only printed and nothing is reported to the caller.
     */
    public static void sendPlatformRequest( String cmd) {
        LogWriter.logMessage("InternetRadio.java: sendPlatformRequest(String cmd): cmd is:" + cmd);
        try {
        	InternetRadio.instance.platformRequest(cmd);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    public static void sendSongInfo(TrackInfo song){
    	InternetRadio.instance.openOvi(song);
    }
    
    /**
     * The file is a sequence of UTF song ids read until EOF, each turned into a song by
     * Clock.loadSong, with null results skipped. A missing file returns null rather than an empty
     * vector. Any IOException other than EOF is passed to the caller after the stream and the file
     * are closed.
     */
    private synchronized static Vector loadRecentSongs() throws IOException {
        FileConnection fc = null;
        DataInputStream dis = null;
        Vector songs = new  Vector();
        try {
            fc = (FileConnection) Connector.open(RadioConfig.directories[15]);
            if (fc.exists() == false) {
                LogWriter.logMessage("Recently played songs .......not exists");
                return null;
            }
            LogWriter.logMessage("Begin to read recently played songs ");
            dis = fc.openDataInputStream();
            String songId;
            while (true) {
            	songId = dis.readUTF();
                LogWriter.logMessage("get song:" + songId);
                TrackInfo nextSong = Clock.loadSong(songId);
                if (nextSong != null) {
                    songs.addElement(nextSong);
                }
            }
        } catch (EOFException eof) {
            // end of the song list
        } catch (IOException iox) {
            throw iox;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ex) {
                    LogWriter.logError("Fail to close inputStream for recently played song file");
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception ex) {
                    LogWriter.logError("Reading failed to close file for recently played song file");
                }
            }
        }
        return songs;
        
    }
    
    
    /**
     * Shows text 25 with the download percent only on VisibilityForm or PlayerForm screens; other
     * forms keep their title.
     */
    public static void showDownloadPercent() {
        if (currentForm instanceof VisibilityForm) {
            currentForm.setTitle(Texts.get(25, new String[]{downloadPercent + "%"}));
        } else if (currentForm instanceof PlayerForm) {
            currentForm.setTitle(Texts.get(25, new String[]{downloadPercent + "%"}));
        }
    }
    
    /**
     * Sets the title back to savedTitle on the same two kinds of form and clears the percent flag
     * in every case.
     */
    public static void restoreTitle() {
    	showingPercent = false;
        if (currentForm instanceof VisibilityForm) {
            currentForm.setTitle( savedTitle);
        } else if (currentForm instanceof PlayerForm) {
            currentForm.setTitle( savedTitle);
        }
    }


    
    /**
     * Ignores its argument, clears the shared field and returns null, so a caller can reset its
     * own reference in the same statement.
     */
    static Thread clearNextThread(Thread nextThread3) {
    	RadioControl.nextThread = null;
        return null;
    }
    
    /**
     * Ignores its argument, clears the save-thread field and returns null, so moveFileToFolder can
     * start a new save thread.
     */
    static Thread clearMoveThread(Thread moveThread3) {
    	RadioControl.moveThread = null;
        return null;
    }
}
