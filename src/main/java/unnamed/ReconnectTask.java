/*
 * Runs on its own thread to connect to the playlist entry at playlistIndex, using
 * RadioControl.getPreset's boolean result as whether the connection worked. On failure it steps
 * one place back or forward and loads that neighbour instead. On success it restarts playback when
 * playing, or restores the display otherwise. Both outcomes are skipped when a skip is pending.
 * The task always ends by updating the controls and clearing the next-station thread reference.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class ReconnectTask implements Runnable {
    private final boolean backward;

    ReconnectTask(boolean backward) {
        this.backward = backward;
    }

    public final void run() {
        StationItem item = (StationItem) RadioControl.playlist.elementAt(RadioControl.playlistIndex);
        boolean connected = RadioControl.getPreset(item.getUrl());
        if(!connected) {
            // Station is unavaliable, skip to another one
            if(backward) {
                RadioControl.playlistIndex--;
            } else {
                RadioControl.playlistIndex++;
            }
            if(RadioControl.isPlaying) {
                RadioControl.stopPlaying(null);
            }
            // The index is clamped into the playlist. Example: with three stations, moving forward
            // from 2 gives 3, which is clamped to 2. Moving back from 0 gives -1, which is clamped
            // to 0, so the same station is loaded again.
            if(RadioControl.playlistIndex > RadioControl.playlist.size() - 1) {
                RadioControl.playlistIndex = RadioControl.playlist.size() - 1;
            }
            if(RadioControl.playlistIndex < 0) {
                RadioControl.playlistIndex = 0;
            }
            item = (StationItem) RadioControl.playlist.elementAt(RadioControl.playlistIndex);
            // The result of this second getPreset does not change the flow. The failure message is
            // shown unless a skip is pending.
            RadioControl.getPreset(item.getUrl());
            if(!RadioControl.skipPending) {
                LogWriter.logMessage("Show message of con not conn.");
                RadioControl.notifierHolder.showMessage(Texts.get(16));
            }
        }
        if(connected) {
            if(!RadioControl.skipPending) {
                if(RadioControl.isPlaying) {
                    RadioControl.connectedFrom = "isds";
                    try {
                        boolean res = RadioControl.startPlaying(true);
                        // Playback is stopped with text 85 only if starting failed while the app
                        // is still marked playing and no stop was requested.
                        if(!res && RadioControl.isPlaying && !DataCache.stopped) {
                            RadioControl.stopPlaying(Texts.get(85));
                        }
                    } catch (SecurityException ex) {
                        RadioControl.stopPlaying(Texts.get(16));
                    }
                } else {
                    RadioControl.notifierHolder.restoreDisplay();
                }
            }
        }
        // A pending skip brings back the form whether or not the station connected.
        if(RadioControl.skipPending) {
            RadioControl.notifierHolder.restoreDisplay();
        }
        RadioControl.updateUiControls();
        RadioControl.clearNextThread(null);
    }
}
