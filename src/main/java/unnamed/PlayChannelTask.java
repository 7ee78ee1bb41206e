/*
 * Plays the channel picked from a station list on a background thread. It sets the playlist from
 * the owner's stations at the chosen index, fetches the preset for channelId and starts playback,
 * then highlights the playing row and clears the owner's play-thread reference.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class PlayChannelTask implements Runnable {
    private final int index;
    private final String channelId;
    private final StationListForm owner;

    PlayChannelTask(StationListForm sLForm, int ind, String id) {
        this.owner = sLForm;
        this.index = ind;
        this.channelId = id;
    }

    public final void run() {
        RadioControl.playingFromFavourite = false;
        RadioControl.setPlaylist(StationListForm.getStations(this.owner), this.index);
        LogWriter.logMessage(new StringBuffer().append("StationList:doRadioPlay(int index) Selected channel id:").append(this.channelId).toString());
        // Reset before the fetch, so that a stop during getPreset or startPlaying shows up in the
        // later checks.
        DataCache.stopped = false;
        if(RadioControl.getPreset(this.channelId)) {
            if(DataCache.stopped) {
                RadioControl.stopPlaying(null);
            }

            RadioControl.connectedFrom = "isds";
            try {
                // A failed start shows text 85 unless the user stopped, and a SecurityException
                // shows text 16.
                if(!RadioControl.startPlaying(true)) {
                    LogWriter.logMessage("StationList:doPlay(int index) Turn radio error..");
                    if(!DataCache.stopped) {
                        RadioControl.stopPlaying(Texts.get(85));
                    }
                    RadioControl.stopPlaying(null);
                }
            } catch (SecurityException ex) {
                RadioControl.stopPlaying(Texts.get(16));
            }
        } else {
            RadioControl.notifierHolder.restoreDisplay();
            if(!DataCache.stopped) {
                RadioControl.notifierHolder.showMessage(Texts.get(16));
            }
        }

        LogWriter.logMessage("getDataAndPlayThread end.");
        this.owner.highlightPlaying();
        StationListForm.clearPlayThread(this.owner, null);
        // If the user stopped while this ran, the display is restored and playback is stopped.
        if(DataCache.stopped) {
            RadioControl.notifierHolder.restoreDisplay();
            RadioControl.stopPlaying(null);
        }

    }
}
