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
        RadioControl.isTrial = true;

        ChannelItem item = FavouriteForm.itemAt(p, FavouriteForm.getSelectedIndex(p));

        RadioControl.channelId = item.getLabel();

        RadioControl.favouriteFolderPath = RadioConfig.directories[3] + RadioControl.channelId+"/";
        LogWriter.logMessage("sub dir = " + RadioConfig.directories[3] +RadioControl.channelId+"/");

        RadioControl.showScreen(6);

        if (DataCache.stopped)
        {
            RadioControl.isTrial = false;
            RadioControl.channelId = null;
            RadioControl.favouriteFolderPath = RadioConfig.directories[3];
        }

        FavouriteForm.clearPlayAllThread(this.p, null);
    }
}
