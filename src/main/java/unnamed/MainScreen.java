/*
 * Builds the update screen. update appends a ChannelItem showing the text of the last update
 * check, and selecting it starts one BackgroundRefresh thread behind a wait note. updateThread
 * stays set until clearUpdateThread nulls it, and while it is set, further update commands are
 * ignored. checkForUpdate runs a blocking SelfUpdater query, sets RadioControl.updateAvailable
 * when a non-empty version comes back, and records the check time in Clock. onConfirm opens the
 * update URL through the platform and exits.
 */
package unnamed;

import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.Texts;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public final class MainScreen extends VisibilityForm
    implements CustomItemListener, PlaybackListener {

    private Command updateCommand =
        new Command(Texts.get(11),
            Command.OK,
            1);

    private Command backCommand =
        new Command(Texts.get(0),
            Command.BACK,
            0);

    private ChannelItem channelItem;
    private Thread updateThread = null;
    
    public MainScreen() {
        // Set the screen title and remember it
        final String title = com.nokia.mid.appl.ira.Texts.get(13);
        setTitle(title);
        RadioControl.savedTitle = title;
    }

    public final void update() {
        addCommand(backCommand);
        setCommandListener(this);
        String channelName = Texts.get(38);
        String programInfo = Clock.getLastCheckText();
        // A new ChannelItem is created and appended each time update runs.
        channelItem = new ChannelItem(this, getWidth());
        String prefixText = null;
        if (programInfo != null) {
            // Text 47 is filled with the last-check text; when there is none, the prefix stays
            // null.
            prefixText = Texts.get(47,
                    new String[] {programInfo});
        }
        channelItem.setContent(channelName,
            prefixText,
            null);

        // Without pointer events, the update command becomes the item's default command, so the
        // select key triggers it.
        if (!RadioControl.hasPointerEvents) {
            channelItem.setDefaultCommand(updateCommand);
        }
        //Handle the update action
        channelItem.setItemCommandListener(this);
        //Append the channel item
        this.append(channelItem);
    }

    
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            RadioControl.showScreen(RadioControl.previousScreen);
        }
    }

    
    public final void commandAction(Command c, Item item) {
        if (c == updateCommand) {
            RadioControl.updateCheckDue = false;
            // Only one refresh runs at a time; repeated presses while updateThread is non-null do
            // nothing.
            if (updateThread == null) {
                Clock.showWaitNote();
                updateThread = new Thread(new BackgroundRefresh(this));
                updateThread.start();
            }
        }

    }

    
    public final void onShown() {
    }

    
    public final void onItemSelected(CustomItem item) {
        commandAction(updateCommand, item);
    }

    
    public static void checkForUpdate() {
        RadioControl.updateCheckDue = false;
        // Try to check the update
        SelfUpdater.getInstance();
        SelfUpdater.setMidlet(InternetRadio.instance);

        // Blocks on the network in the calling thread. requestUpdateInfo sets finished itself, so
        // the check below sees true once the request has been made.
        UpdateInfo info = SelfUpdater.getInstance().requestUpdateInfo(false);
        if (SelfUpdater.getInstance().isFinished()) {
            // A missing or empty version counts as no update, and reset clears the stored update
            // info.
            if (info == null
                || info.getVersion() == null
                || info.getVersion().length() == 0) {
                SelfUpdater.getInstance().reset();
            } else {
                RadioControl.updateAvailable = true;
            }
        }

        // Store the time of this update check
        long now = System.currentTimeMillis();
        // Recorded even when the query failed, so the next check is timed from this attempt.
        Clock.setLastCheckTime(now);
        LogWriter.logMessage("haveUpdate = " + RadioControl.updateAvailable);
    }
    public final void onConfirm(boolean activeupdate) {
        if (activeupdate) {
            // Update available, so give user the possibility
            SelfUpdater.getInstance();
            // Needs the update info from an earlier successful check still in place, because reset
            // clears it.
            String updateUrl = SelfUpdater.getUpdateInfo().getUrl();
            LogWriter.logMessage("update URL:" + updateUrl);
            try {
                InternetRadio.instance.platformRequest(updateUrl);
                InternetRadio.instance.exit();
            } catch (ConnectionNotFoundException cnfe) {
                cnfe.printStackTrace();
                RadioControl.notifierHolder.showWarning(Texts.get(16));
            }
        }
        // Runs whether or not the user accepted, so the update info is dropped in both cases.
        SelfUpdater.getInstance().reset();
    }

    /**
     * Nulls the screen's update thread and returns null, which lets a later update command start a
     * new refresh.
     */
    static Thread clearUpdateThread(final MainScreen screen, final Thread thread) {
        screen.updateThread = null;
        return null;
    }

}
