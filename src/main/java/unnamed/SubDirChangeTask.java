package unnamed;

import com.nokia.mid.appl.ira.Settings;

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

        RadioControl.channelId = item.getText();

        RadioControl.favouriteFolderPath = Settings.fileUrls[3] + RadioControl.channelId+"/";
        LogWriter.logMessage("sub dir = " + Settings.fileUrls[3] +RadioControl.channelId+"/");

        RadioControl.showScreen(6);

        if (DataCache.stopped)
        {
            RadioControl.isTrial = false;
            RadioControl.channelId = null;
            RadioControl.favouriteFolderPath = Settings.fileUrls[3];
        }

        FavouriteForm.clearPlayAllThread(this.p, null);
    }
}
