/*
 * Opens the folder selected in a FavouriteForm. It records the folder in RadioControl state, shows
 * screen 6, then calls FavouriteForm.clearOpenFolderThread. If DataCache.stopped is set by then,
 * the three folder fields are reset to root values before that call.
 */
package unnamed;

import com.nokia.mid.appl.ira.RadioConfig;

final class SubDirChangeTask
implements Runnable
{
    private final FavouriteForm p;

    // Constructor
    SubDirChangeTask(FavouriteForm p)
    {
        this.p = p;
    }

    public final void run()
    {
        RadioControl.inSubFolder = true;

        ChannelItem item = FavouriteForm.itemAt(p, FavouriteForm.getSelectedIndex(p));

        RadioControl.subFolderName = item.getLabel();

        RadioControl.favouriteFolderPath = RadioConfig.directories[3] + RadioControl.subFolderName+"/";
        LogWriter.logMessage("sub dir = " + RadioConfig.directories[3] +RadioControl.subFolderName+"/");

        RadioControl.showScreen(6);

        if (DataCache.stopped)
        {
            RadioControl.inSubFolder = false;
            RadioControl.subFolderName = null;
            RadioControl.favouriteFolderPath = RadioConfig.directories[3];
        }

        FavouriteForm.clearOpenFolderThread(this.p, null);
    }
}
