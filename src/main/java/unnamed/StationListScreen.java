/*
 * Shows a form with one ChannelItem per station from RadioControl.stationResults, keeping only
 * stations whose lowercased name contains the lowercased quick search filter. update builds two
 * Vectors in the same order: items holds the ChannelItems and channels the matching StationItems.
 * RadioControl.menuIndex, set from the selected item, indexes both of them. The play and detail
 * commands start background threads, PlayTask and UpdateTask, and a second request is dropped
 * while one is still running. Package-level static helpers expose the private thread fields and
 * channel list to code outside an instance. The busy flag, set when the screen navigates away,
 * makes later commands return at once.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.nokia.mid.appl.ira.Texts;

public final class StationListScreen
        extends VisibilityForm
        implements PlaybackListener,
                   CustomItemListener,
                   CommandListener,
                   ItemCommandListener {
    private Command adCommand;

    private Command playCommand;

    private Command backCommand;

    private Command detailCommand;

    private Command homeCommand;

    private Command favouriteCommand;

    private Command menuCommand;

    private Image stationIcon;

    private Vector allChannels;

    /**
     * Only the stations that pass the filter, in the same order as items, so one index works for
     * both vectors.
     */
    private Vector channels;

    private Vector items;

    private Thread loadThread;

    private Thread playThread;

    private int itemWidth;

    /**
     * Set when home or back is chosen; from then on both command handlers ignore input.
     */
    private boolean busy;

    /**
     * The label is a non-breaking space.
     */
    private Command placeholderCommand = new Command("\u00a0", Command.OK, 0);

    public StationListScreen() {
        // The list title is also saved in RadioControl.savedTitle.
        if (RadioControl.listTitle != null) {
            setTitle(RadioControl.listTitle);
            RadioControl.savedTitle = RadioControl.listTitle;
        }
        adCommand = new Command(Texts.get(51), Command.OK, 0);
        playCommand = new Command(Texts.get(11), Command.OK, 0);
        detailCommand = new Command(Texts.get(55), Command.ITEM, 0);
        favouriteCommand = new Command(Texts.get(37), Command.ITEM, 1);
        homeCommand = new Command(Texts.get(83), Texts.get(50), Command.SCREEN, 0);
        menuCommand = new Command(Texts.get(12), Command.SCREEN, 1);
        backCommand = new Command(Texts.get(0), Command.BACK, 0);
        addCommand(backCommand);
        addCommand(homeCommand);
        addCommand(menuCommand);
        setCommandListener(this);
        try {
            stationIcon = Image.createImage("/icons/station_icon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        itemWidth = getWidth();
    }

    /**
     * Appends to the form without removing existing items; the matching vectors are rebuilt from
     * scratch on each call.
     */
    public final void update() {
        LogWriter.logMessage("StationList:Setup() start");
        if (RadioControl.listTitle != null) {
            setTitle(RadioControl.listTitle);
        }
        if (RadioControl.stationResults != null) {
            allChannels = RadioControl.stationResults.getStations();
            items = new Vector();
            channels = new Vector();
            StationItem station;
            String name;
            // Matching is a case-insensitive substring test: the filter "rock" keeps "Classic Rock
            // FM" but drops "Jazz 24"; a null or empty filter keeps every station.
            for (int i = 0; i < allChannels.size(); i++) {
                station = (StationItem) allChannels.elementAt(i);
                name = station.getName().toLowerCase();
                String filter = null;
                if (RadioControl.quickSearchFilter != null && RadioControl.quickSearchFilter.length() != 0) {
                    filter = RadioControl.quickSearchFilter.toLowerCase();
                }
                if (filter == null || -1 != name.indexOf(filter)) {
                    ChannelItem channelItem = new ChannelItem(this, itemWidth);
                    Image icon = stationIcon;
                    channelItem.setContent(station.getName(), station
                            .getTitle(), icon);
                    channelItem.setItemCommandListener(this);
                    // Without touch input the play command becomes the item's default action; with
                    // touch, onItemSelected starts playback instead.
                    if (!RadioControl.hasPointerEvents) {
                        channelItem.setDefaultCommand(playCommand);
                    }
                    // Marks the station already playing by comparing the current station's name
                    // with this station's url (its channel id).
                    if (RadioControl.isPlaying && RadioControl.currentStation != null && RadioControl.currentStation.getName().equals(station.getUrl())) {
                        channelItem.setPressed(true);
                    }
                    channelItem.addCommand(detailCommand);
                    // The favourite command is offered only while the favourites list has room.
                    if (!RadioControl.favouritesFull) {
                        channelItem.addCommand(favouriteCommand);
                    }
                    append(channelItem);
                    items.addElement(channelItem);
                    channels.addElement(station);
                }
                // Checked after each station, so a stop keeps only the items built so far.
                if (DataCache.stopped) {
                    break;
                }
            }
        }
        // The placeholder command is always added with touch input; without it, it is added only
        // when the form has no items.
        if (RadioControl.hasPointerEvents) {
            addCommand(placeholderCommand);
        } else if (size() == 0) {
            addCommand(placeholderCommand);
        }
        LogWriter.logMessage("StationList:Setup() End");
    }

    public final void commandAction(final Command cmd, final Item item) {
        if (busy) {
            return;
        }
        // Finds the selected item by identity; if it is not in the list, menuIndex keeps its old
        // value.
        for (int i = 0; i < items.size(); i++) {
            if (item == items.elementAt(i)) {
                RadioControl.menuIndex = i;
                break;
            }
        }
        if (cmd == detailCommand) {
            // A detail request made while a load thread is still running is dropped.
            if (loadThread == null) {
                RadioControl.notifierHolder.showBusy(Texts.get(90));
                loadThread = new Thread(new UpdateTask(this));
                loadThread.start();
            }
        } else if (cmd == playCommand) {
            // On a GPRS connection the user is asked about data cost first; onConfirm continues
            // playback if they accept.
            if (RadioControl.askDataCost && RadioControl.isGprs()) {
                RadioControl.notifierHolder.showChoice(Texts.get(76), this);
            } else {
                playChannel();
            }
        } else if (cmd == favouriteCommand) {
            LogWriter.logMessage("Add to favourte.");
            // Uses menuIndex as an index into channels, which lines up with items.
            String stationId = ((StationItem) channels
                    .elementAt(RadioControl.menuIndex)).getUrl();
            RadioControl.addFavourite(stationId);
        } else if (cmd == adCommand) {
            LogWriter.logMessage("Open ad...");
        } else {
            LogWriter.logMessage("StatinoListForm.java unkonwn command.");
        }
    }

    /**
     * Works as a toggle: choosing the station that is already playing stops it, and choosing any
     * other station starts it.
     */
    private void playChannel() {
        StationItem station = 
                (StationItem) 
                channels.elementAt(RadioControl.menuIndex);
        String id = station.getUrl();
        if (RadioControl.isPlaying && RadioControl.currentStation != null 
                && RadioControl.currentStation.getName().equals(id)) {
            LogWriter.logMessage("Stop old one.");
            RadioControl.stopPlaying(null);
        } else {
            LogWriter.logMessage("Play another one.");
            // PlayTask gets the station's position in the unfiltered list: with allChannels [A, B,
            // C] and the filter leaving only B, menuIndex 0 gives index 1.
            int index = allChannels.indexOf(channels.elementAt(
                    RadioControl.menuIndex));
            updatePlayingIndicator();
            RadioControl.notifierHolder.showBusy(Texts.get(90));
            // While a play thread is still running, a new request is only logged.
            if (playThread != null) {
                LogWriter.logMessage(
                        "StationListForm.java getDataAndPlayThread is busy....");
            } else {
                playThread = new Thread(new PlayTask(this, index, id));
                playThread.start();
            }
        }
    }

    public final void commandAction(Command cmd, final Displayable d) {
        if (busy) {
            return;
        }
        if (cmd == homeCommand) {
            busy = true;
            // Going home resets the saved selection, so the next list opens at its first item.
            RadioControl.menuIndex  = 0;
            RadioControl.showScreen(0);
        } else if (cmd == backCommand) {
            busy = true;
            RadioControl.showScreen(5);
        } else if (cmd == menuCommand) {
            RadioControl.showScreen(10);
        }
    }

    /**
     * Clears every mark and then presses only the item whose station matches the one playing;
     * items and channels must have the same length.
     */
    public final void updatePlayingIndicator() {
        LogWriter.logMessage("StationList:Check playing");
        for (int i = 0; i < items.size(); i++) {
            ChannelItem channelItem = (ChannelItem) items.elementAt(i);
            channelItem.setPressed(false);
            StationItem station = (StationItem)channels.elementAt(i);
            if (RadioControl.isPlaying && RadioControl.currentStation != null 
                    && RadioControl.currentStation.getName().equals(
                    station.getUrl())) {
                channelItem.setPressed(true);
            }
        }
    }

    public final void onShown() {
        // Moves focus back to the last selected item only when menuIndex is a valid position; -1
        // or an index past the end is ignored.
        if (channels != null 
                && channels.size() != 0 
                && RadioControl.menuIndex != -1
                && RadioControl.menuIndex < channels.size()) {
            RadioControl.display.setCurrentItem(get(RadioControl.menuIndex));
        }
    }

    public final void onItemSelected(final CustomItem item) {
        // A null item stands for a touch on the ad, which is only logged; any other item is
        // treated as the play command.
        if (item == null) {
            LogWriter.logMessage("touch open ad.");
        } else {
            commandAction(playCommand, item);
        }
    }

    public final void onConfirm(boolean fromQuery) {
        // Accepting the query turns off the data cost question for later plays and then plays the
        // selected station; a refusal does nothing.
        if (fromQuery) {
            RadioControl.askDataCost = false;
            playChannel();
        }
    }

    // Loads the details of the selected channel and opens the detail screen.
    static void toDetail(StationListScreen screen, int index) {
        // index is a position in the filtered channels vector; -1 is only logged as an error.
        if (-1 != index) {
            RadioControl.detailFromList = false;
            RadioControl.detailFromPlayer = false;
            LogWriter.logMessage("StationList:toDetail(int index)" + index);
            String id = ((StationItem) screen.channels.elementAt(index)).getUrl();
            LogWriter.logMessage("StationList:toDetail(int index)  Selected channel id:" + id);
            // If no preset is found for the channel id, the busy display is removed and a warning
            // is shown, unless a stop caused the failure.
            if (!RadioControl.findChannelPreset(id)) {
                RadioControl.notifierHolder.restoreDisplay();
                if (!DataCache.stopped) {
                    RadioControl.notifierHolder.showWarning(Texts.get(16));
                }
                return;
            }
            RadioControl.showScreen(4);
        } else {
            LogWriter.logError("toDetail(int index) : error.");
        }
    }

    // The thread argument is ignored; the load thread is always cleared.
    static Thread clearLoadThread(StationListScreen screen, Thread thread) {
        // Always returns null.
        screen.loadThread = null;
        return null;
    }

    /**
     * Returns the unfiltered list that PlayTask's index refers to.
     */
    static Vector getAllChannels(StationListScreen screen) {
        return screen.allChannels;
    }

    // The thread argument is ignored; the play thread is always cleared.
    static Thread clearPlayThread(StationListScreen screen, Thread thread) {
        screen.playThread = null;
        return null;
    }
}
