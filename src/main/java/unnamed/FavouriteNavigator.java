/*
 * Moves playback to the favourite station at RadioControl.playlistIndex, starting it only when the
 * radio is already playing and otherwise just restoring the display. If playback is stopped during
 * this run, the index is stepped back against the requested direction, clamped into the list, and
 * that station is made current again. The UI is refreshed and the next-thread slot is cleared at
 * the end.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class FavouriteNavigator implements Runnable {

    private final boolean next;

    FavouriteNavigator(boolean next) {
        this.next = next;
    }

    public void run() {
        LogWriter.logMessage("nextFavourte(final boolean next) run() start...");
        DataCache.stopped = false;
        // The index must already be within favouriteList, or elementAt throws.
        RadioControl.currentStation = (ChannelInfo) RadioControl.favouriteList.elementAt(RadioControl.playlistIndex);
        if (RadioControl.isPlaying) {
            LogWriter.logMessage("nextFavourte   start play...");
            RadioControl.connectedFrom = "preset-isds";
            try {
                // A false return while isPlaying is still true means the start failed, so playback
                // is stopped with a message.
                if (!RadioControl.startPlaying(true)) {
                    if (RadioControl.isPlaying) {
                        RadioControl.stopPlaying(Texts.get(85));
                    }
                }
            } catch (SecurityException sec) {
                RadioControl.stopPlaying(Texts.get(16));
            }
        } else {
            RadioControl.notifierHolder.restoreDisplay();
        }
        // The flag is cleared at the start of run, so it is true here only if it was set while
        // this run was connecting.
        if (DataCache.stopped) {
            if (this.next) {
                // Steps back against the move direction, for example from index 3 to 2 when next
                // is true.
                RadioControl.playlistIndex--;
            } else {
                RadioControl.playlistIndex++;
            }
            RadioControl.stopPlaying(null);
            // Clamps into range, for example index 5 in a list of 5 becomes 4.
            if (RadioControl.playlistIndex > RadioControl.favouriteList.size() - 1) {
                RadioControl.playlistIndex = RadioControl.favouriteList.size() - 1;
                LogWriter.logMessage("fix index of station list favourite.");
            }
            if (RadioControl.playlistIndex < 0) {
                RadioControl.playlistIndex = 0;
                LogWriter.logMessage("fix index of station list favourite.");
            }
            RadioControl.currentStation = (ChannelInfo) RadioControl.favouriteList.elementAt(RadioControl.playlistIndex);
            RadioControl.notifierHolder.restoreDisplay();
        }
        RadioControl.updateUiControls();   
        RadioControl.clearNextThread(null);
        LogWriter.logMessage("nextFavourte(final boolean next) run() end...");
    }
}
