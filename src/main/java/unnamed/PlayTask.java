package unnamed;

import com.nokia.mid.appl.ira.Texts;

/**
 * Helper class for choosing and playing a station. It is run in a
 * background thread by the Station List browser screen.
 */
final class PlayTask implements Runnable {

    /** Station List browser screen. */
    private final StationListScreen browser;
    /** ID for channel being played. */
    private final String stationId;
    /** Index of channel being played. */
    private final int index;

    /**
     * Constructor that saves parent form and variables.
     * 
     * @param parentForm Station List browser screen.
     * @param theIndex index of station being played
     * @param id ID for station being played.
     */
    PlayTask(final StationListScreen parentForm, final int theIndex, final String id) {
        this.browser = parentForm;
        this.index = theIndex;
        this.stationId = id;
    }

    /**
     * Chooses a station based on its ID and tries playing it.
     */
    public void run() {
        // Playback started here is never treated as coming from favourites.
        RadioControl.playingFromFavourite = false;
        // Set combined list of stations as current playlist.
        RadioControl.setPlaylist(StationListScreen.getAllChannels(browser), index);
        LogWriter.logMessage("StationList:doRadioPlay(int index) Selected channel id:" + stationId);
        // Cleared at the start so only a stop made during this task counts.
        DataCache.stopped = false;
        // Try to load station preset and play it.
        if (RadioControl.getPreset(stationId)) {
            if (DataCache.stopped) {
                RadioControl.stopPlaying(null);
            }
            RadioControl.connectedFrom = "isds"; 
            try {
                // Try to tune into this station.
                if (!RadioControl.startPlaying(true)) {
                    LogWriter.logMessage("StationList:doPlay(int index) Turn radio error..");
                    if (!DataCache.stopped) {
                        RadioControl.stopPlaying(Texts.get(85));
                    }
                    RadioControl.stopPlaying(null);
                }
            } catch (SecurityException e) {
                // A SecurityException is reported with the same general warning text used for
                // other load failures.
                RadioControl.stopPlaying(Texts.get(16));
            }
        } else {
            // Notify that loading has ended...
            RadioControl.notifierHolder.restoreDisplay();
            // ...and that an error occured (if that was the case).
            if (!DataCache.stopped) {
                RadioControl.notifierHolder.showWarning(Texts.get(16));
            }
        }
        LogWriter.logMessage("getDataAndPlayThread end.");
        // Highlight the currently playing item.
        browser.updatePlayingIndicator();
        // Clear thread.
        StationListScreen.clearPlayThread(browser, null);
        // Stop playback if the user has stopped loading.
        if (DataCache.stopped) {
            RadioControl.notifierHolder.restoreDisplay();
            RadioControl.stopPlaying(null);
        }
    }
}
