/*
 * Plays the favourite preset selected in a FavouriteForm on a worker thread. It records the preset
 * as RadioControl's current station and starts playback. On success it marks the row as now
 * playing and removes editing commands from it. On failure, unless stopped, it restores the
 * display and stops with a message. After playing, failing or a SecurityException, it refreshes
 * the form's playing state and clears its play thread.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class FavouritePlayTask implements Runnable
{
    private final FavouriteForm favourites;

    FavouritePlayTask(final FavouriteForm favourites) {
        this.favourites = favourites;
    }
    
    public final void run() {
        RadioControl.playingFromFavourite = true;
        // Rows list folders first and then presets, so the preset index is the selected row minus
        // the folder count: with 3 folders, row 5 gives preset 2.
        final ChannelInfo presets = (ChannelInfo) FavouriteForm.getPresets(favourites).elementAt(FavouriteForm.getSelectedIndex(favourites) - FavouriteForm.getFolderItems(favourites).size());
        FavouriteForm.updatePreset(favourites, presets);
        RadioControl.updateFavouriteList(FavouriteForm.getPresets(favourites), FavouriteForm.getSelectedIndex(favourites) - FavouriteForm.getFolderItems(favourites).size());
        RadioControl.currentStation = presets;
        LogWriter.logMessage("prepare to play in favourite");
        RadioControl.connectedFrom = "preset-isds";
        try {
            if (RadioControl.startPlaying(true)) {
                LogWriter.logMessage("playing in favourite station");
                FavouriteForm.setNowPlayingIndex(favourites, FavouriteForm.getSelectedIndex(favourites));
                final ChannelItem channelItem = FavouriteForm.itemAt(favourites, FavouriteForm.getNowPlayingIndex(favourites));
                // A row below the folder count is a folder, so folder commands are removed;
                // otherwise station commands are.
                if (FavouriteForm.getNowPlayingIndex(favourites) < FavouriteForm.getFolderItems(favourites).size()) {
                    channelItem.removeCommand(FavouriteForm.getDeleteFolderCommand(favourites));
                    channelItem.removeCommand(FavouriteForm.getRenameCommand(favourites));
                }
                else {
                    channelItem.removeCommand(FavouriteForm.getDeleteStationCommand(favourites));
                    channelItem.removeCommand(FavouriteForm.getMoveToFolderCommand(favourites));
                }
            }
            else {
                LogWriter.logMessage("play in favourite station failed");
                if (!DataCache.stopped) {
                    RadioControl.notifierHolder.restoreDisplay();
                    RadioControl.stopPlaying(Texts.get(85));
                }
            }
        }
        catch (final SecurityException e) {
            RadioControl.stopPlaying(Texts.get(16));
        }
        favourites.updatePlayingState();
        FavouriteForm.clearPlayThread(favourites, null);
        // A stop requested during the attempt is honoured here, after the form has been cleaned
        // up.
        if (DataCache.stopped) {
            RadioControl.notifierHolder.restoreDisplay();
            RadioControl.stopPlaying(null);
        }
    }
}
