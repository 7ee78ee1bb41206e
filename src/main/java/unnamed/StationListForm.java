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

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/**
 * Station list display form.
 */
public final class StationListForm extends VisibilityForm implements
        CustomItemListener, PlaybackListener, CommandListener, ItemCommandListener {
    /** Command used to play a station. */
    private Command playCommand;
    /** Command used to exit this form. */
    private Command backCommand;
    /** Command used to get more station details. */
    private Command detailCommand;
    /** Command that goes to the player. */
    private Command playerCommand;
    /** Command used to add this station to favourite list. */
    private Command favoriteCommand;
    /** Station icon. */
    private Image stationIcon;
    /** Stations shown in this list. */
    private Vector stations;
    /** Item List. */
    private ChannelItem[] items;
    /** Background thread for retrieving station info. */
    private Thread detailThread;
    /** Background thread for playing a station. */
    private Thread playThread;
    /** Used to decide if we have to display previous/next links. */
    private boolean hasPrevious;
    /** Used to decide if we have to display previous/next links. */
    private boolean hasNext;
    /** Command for loading previous page. */
    private Command prevCommand;
    /** Command used to load the next page. */
    private Command nextCommand;
    /** Command used to choose an ad item. */
    private Command adCommand;
    /** Item width in pixels. */
    private int itemWidth;
    /** Background thread for loading more stations. */
    private Thread pageThread;
    /** The next page of results, if any. */
    private ChannelItem nextItem;
    /** The previous page of results, if any. */
    private ChannelItem prevItem;
    /** AdItem. */
    private AdItem adItem;
    /** Command used to quick search screen. */
    private Command quickSearchCommand;
    /** Command used to open settings screen. */
    private Command settingsCommand;
    /** Blank command for the purpose of padding. */
    private Command blankCommand = new Command("\u00a0", Command.OK, 0);
    /** True if we are in the process of exiting this form. */
    private boolean closing;

    /**
     * Default constructor.
     */
    public StationListForm() {
        
        // The title comes from RadioControl.listTitle and is also saved as savedTitle.
        if (RadioControl.listTitle != null) {
            setTitle(RadioControl.listTitle);
            RadioControl.savedTitle = RadioControl.listTitle;
        }
        // Quick search is offered only when the list was not reached from search. Touch devices
        // get a SCREEN command, others an ITEM command with a different label. When coming from
        // search on touch, the blank command pads instead.
        if (!RadioControl.fromSearch) {
            if (RadioControl.hasPointerEvents) {
                quickSearchCommand = new Command(
                    Texts.get(10),
                    Command.SCREEN, 0);
            } else {
                quickSearchCommand = new Command(
                    Texts.get(8),
                    Command.ITEM, 0);
            }
            this.addCommand(quickSearchCommand);
        } else {
            if (RadioControl.hasPointerEvents) {
                this.addCommand(blankCommand);
            }
        }
        // The ad, play and detail commands are not added to the form. They are attached to
        // individual items later.
        this.adCommand = new Command(
            Texts.get(51),
            Command.OK, 0);
        this.playCommand = new Command(Texts.get(11), Command.OK, 0);
        this.detailCommand = new Command(Texts.get(55), Command.ITEM, 1);
        this.favoriteCommand = new Command(Texts.get(37), Command.ITEM, 2);
        this.playerCommand = new Command(Texts.get(83), Texts.get(50), Command.SCREEN, 1);
        this.settingsCommand = new Command(Texts.get(12), Command.SCREEN, 2);
        
        this.backCommand = new Command(Texts.get(0), Command.BACK, 0);
        this.addCommand(backCommand);
        
        this.addCommand(playerCommand);
        this.addCommand(settingsCommand);
        this.setCommandListener(this);
        // Load station icon.
        try {
            // If loading fails, stationIcon stays null and the items are built without an icon.
            this.stationIcon = Image.createImage("/icons/station_icon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Get width of display.
        itemWidth = this.getWidth();
    }

    /**
     * Builds the list items from the current results.
     */
    public void update() {
    	LogWriter.logMessage("StationList:Setup() start");

        if (RadioControl.listTitle != null) {
            setTitle(RadioControl.listTitle);
        }
        if (RadioControl.stationResults != null) {
            // There are results.
            if (!RadioControl.stationResults.isAdFree()) {
                // Show an ad above a freshly loaded list.
                if (RadioControl.freshStationList) {
                    try {
                        Vector ads;
                        // A new ad is fetched only when reloadStationAd is set. Otherwise the
                        // cached stationAd is reused. Only the first ad in the Vector is used.
                        if (RadioControl.reloadStationAd && (ads = DataCache.loadAd(RadioControl.adUrl)) != null && ads.size() > 0) {
                            LogWriter.logMessage("got an ad.");
                            RadioControl.stationAd = (AdInfo) ads.firstElement();
                        }
                        if (RadioControl.stationAd != null) {
                            adItem = new AdItem(this, itemWidth);
                            if (!RadioControl.hasPointerEvents) {
                                adItem.setDefaultCommand(adCommand);
                                adItem.setItemCommandListener(this);
                            }
                            // The item is appended only when its image loaded.
                            if (adItem.loadAd(RadioControl.stationAd, RadioConfig.adImageStationDir, RadioControl.reloadStationAd)) {
                                this.append(adItem);
                            }
                            // Cleared even if the image failed, so later builds reuse the cached
                            // ad without forcing a reload.
                            RadioControl.reloadStationAd = false;
                        } else {
                            RadioControl.freshStationList = false;
                        }
                    } catch (Exception e) {
                        RadioControl.freshStationList = false;
                        e.printStackTrace();
                        LogWriter.logMessage("Error while load ad:" + e.getMessage());
                    }
                }
            }
            // Get station list.
            stations = RadioControl.stationResults.getStations();
            // Determine if we need previous/next links.
            hasPrevious = RadioControl.pageNumber != 1;
            String nextAddress = RadioControl.stationResults.getNextPage();
            // A null or empty next-page address means there is no next page.
            hasNext = (nextAddress != null) && (nextAddress.length() != 0);
            // Display station list.
            if (hasPrevious) {
                // No nice icon for previous button.
                prevItem = new ChannelItem(this, itemWidth);
                prevItem.setContent(Texts.get(72, new String[] { RadioControl.listSizeLimit + "" }), null, null);

                // Same label as playCommand but a separate object. commandAction tells the two
                // apart by identity.
                prevCommand = new Command(Texts.get(11), Command.OK, 0);
                if (!RadioControl.hasPointerEvents) {
                    prevItem.setDefaultCommand(prevCommand);
                    prevItem.setItemCommandListener(this);
                }
                this.append(prevItem);
            }
            // Loop through all station entries and add them to list.
            this.items = new ChannelItem[stations.size()];
            for (int i = 0; i < stations.size(); i++) {
                this.items[i] = new ChannelItem(this, itemWidth);
                StationItem stationEntry = ((StationItem) stations.elementAt(i));
                Image icon = stationIcon;

                items[i].setContent(stationEntry.getName(), stationEntry.getTitle(), icon);
                items[i].setItemCommandListener(this);
                if (!RadioControl.hasPointerEvents) {
                    items[i].setDefaultCommand(playCommand);
                }
                // The playing station is matched by comparing currentStation's name with the
                // entry's URL.
                if (RadioControl.isPlaying && (RadioControl.currentStation != null) && RadioControl.currentStation.getName().equals(stationEntry.getUrl())) {
                    items[i].setPressed(true);
                }
                items[i].addCommand(detailCommand);

                // The favourite command is left out when favourites are full.
                if (!RadioControl.favouritesFull) {
                    items[i].addCommand(favoriteCommand);
                }

                this.append(items[i]);
                // If we are quitting, don't add anymore elements.
                if (DataCache.stopped) {
                    return;
                }
            }
            // Show next link if needed.
            if (hasNext) {
                // No nice icon for next button.
                this.nextItem = new ChannelItem(this, itemWidth);
                this.nextItem.setContent(Texts.get(59, new String[] { RadioControl.listSizeLimit + "" }), null, null);

                this.nextCommand = new Command(Texts.get(11), Command.OK, 0);
                if (!RadioControl.hasPointerEvents) {
                    nextItem.setDefaultCommand(nextCommand);
                    nextItem.setItemCommandListener(this);
                }
                this.append(nextItem);
                
            }
        }
        // A non-touch form with no items gets a blank command so its menu is not empty.
        if (!RadioControl.hasPointerEvents && (size() == 0)) {
            // Add a blank command so the menu is not empty.
            this.addCommand(blankCommand);
        }
        LogWriter.logMessage("StationList:Setup() End");
    }

    /**
     * Lets the user choose between one of the items.
     * 
     * @param command command that was activated
     * @param item item in question
     */
    public void commandAction(Command command, Item item) {
        // If we're closing, return now.
        if (closing) {
            return;
        }
        // Remember the selected station.
        Item selected = item;
        StationListForm stationListForm = this;
        // Next, previous and ad items are not in items, so they leave stationIndex unchanged.
        for (int i = 0; i < stationListForm.items.length; i++) {
            if (selected == stationListForm.items[i]) {
                RadioControl.stationIndex = i;
                break;
            }
        }
        
        if (command == this.detailCommand) {

            // Only one detail request runs at a time. Extra requests are ignored without a busy
            // notice.
            if (this.detailThread == null) {
                RadioControl.notifierHolder.showBusy(Texts.get(90));
                Runnable detailTask = new RefreshTask(this);
                detailThread = new Thread(detailTask);
                detailThread.start();
            }

        } else if (command == this.playCommand) {
            // Ask the user before playing over a non-wifi connection.
            if (RadioControl.askDataCost && RadioControl.isGprs()) {
                RadioControl.notifierHolder.showChoice(Texts.get(76),  this);
            } else {
                // Choose a station for playback.
                this.playStation();
            }
        } else if (command == this.favoriteCommand) {
            LogWriter.logMessage("Add to favourte.");
            // The station's URL serves as its favourite identifier.
            String nextAddress = ((StationItem) this.stations.elementAt(RadioControl.stationIndex)).getUrl();
            RadioControl.addFavourite(nextAddress);
            
        } else if (command == this.prevCommand) {
            LogWriter.logMessage("Select lastCmd");
            changePage(false);
        } else if (command == this.nextCommand) {
            LogWriter.logMessage("Select nextCmd");
            changePage(true);
        } else if (command == adCommand) {
            LogWriter.logMessage("Open ad...");
            if (adItem != null) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
            }
        } else {
            LogWriter.logMessage("StatinoListForm.java unkonwn command.");
        }
    }

    /**
     * Loads a new page of stations in a background thread.
     * 
     * @param forward when true, goes to next page; when false, goes to previous
     */
    private void changePage(boolean forward) {
        // Only one page load runs at a time. pageThread stays set until clearPageThread resets it.
        if (pageThread != null) {
            LogWriter.logMessage("changePage is busy.");
            return;
        }
        // New page means new perspective.
        RadioControl.stationIndex = 0;
        RadioControl.notifierHolder.showBusy(Texts.get(90));
        Runnable pageTask = new PageLoadTask(this, forward);
        pageThread = new Thread(pageTask);
        pageThread.start();
    }

    /**
     * Chooses a station and plays it using a background thread, or stops it
     * if it is already playing.
     */
    private void playStation() {
        // Get current station ID and name.
        StationItem station = ((StationItem) this.stations.elementAt(RadioControl.stationIndex));
        String channelId = station.getUrl();
        
        // Choosing the station that is already playing stops it instead of restarting it.
        if (RadioControl.isPlaying && (RadioControl.currentStation != null) && RadioControl.currentStation.getName().equals(channelId)) {
            LogWriter.logMessage("Stop old one.");
            RadioControl.stopPlaying(null);
        } else {
            LogWriter.logMessage("Play another one.");
            // Captured before the background thread starts, so later focus changes do not affect
            // it.
            int selected = RadioControl.stationIndex;
            highlightPlaying();
            RadioControl.notifierHolder.showBusy(Texts.get(90));
            // Start playing unless a play thread is already running.
            if (playThread != null) {
                LogWriter.logMessage("StationListForm.java getDataAndPlayThread is busy....");
                
                return;
            }
            playThread = new Thread(new PlayChannelTask(this, selected, channelId));
            playThread.start();
        }
    }

    /**
     * Handles the form's quit, back, settings and quick search commands.
     * 
     * {@inheritDoc}
     */
    public void commandAction(final Command command, final Displayable displayable) {
        // If we're closing, return now.
        if (closing) {
            return;
        }
        // Leaving a page other than page 1 resets the remembered station.
        if (RadioControl.pageNumber != 1) {
            RadioControl.stationIndex = 0;
        }
        if (command == this.playerCommand) {
            // Only leaving commands set closing. Settings and quick search leave commands enabled.
            closing = true;
            RadioControl.showScreen(0);
        } else if (command == this.backCommand) {
            closing = true;
            // Screen 3 is cleared before going back. Back returns to screen 1 when reached from
            // search, otherwise to screen 2.
            RadioControl.clearScreen(3);
            if (RadioControl.fromSearch) {
                RadioControl.showScreen(1);
            } else {
                RadioControl.showScreen(2);
            }
        } else if (command == this.settingsCommand) {
            RadioControl.showScreen(10);
        } else if (command == this.quickSearchCommand) {
            LogWriter.logMessage("Open quick search.");
            RadioControl.isQuickSearch = true;
            RadioControl.searchMode = false;
            RadioControl.showScreen(5);
        }
    }

    /**
     * Highlights the currently playing item.
     */
    public void highlightPlaying() {
        LogWriter.logMessage("StationList:Check playing");

        // Requires items to have one entry per station, as built by update.
        for (int i = 0; i < stations.size(); i++) {

            // Remove bold entry.
            this.items[i].setPressed(false);
            // Skip to next if not playing.
            StationItem station = (StationItem) this.stations.elementAt(i);
            if (!RadioControl.isPlaying || (RadioControl.currentStation == null) || !RadioControl.currentStation.getName().equals(station.getUrl())) {
                continue;
            }
            // Set currently playing one in bold.
            this.items[i].setPressed(true);
        }
    }

    /**
     * Highlights the last station chosen.
     */
    public void onShown() {
        // With no station items there is nothing to focus.
        if (items == null || items.length == 0) {
            return;
        }
        // Check to make sure we don't overflow.
        if (RadioControl.stationIndex > (items.length - 1)) {
            RadioControl.stationIndex = items.length - 1;
        }
        if (RadioControl.stationIndex < 0) {
            RadioControl.stationIndex = 0;
        }
        LogWriter.logMessage("StationListForm.java setCur() the stationIndex is:"
                + RadioControl.stationIndex);
        RadioControl.display.setCurrentItem(items[RadioControl.stationIndex]);
    }

    /**
     * Choose a station, change the page or open the ad, depending on the
     * item that was touched.
     * 
     * @param item item chosen
     */
    public void onItemSelected(CustomItem item) {
        // Touch routing: the next and previous items change page, the ad item opens its link, and
        // anything else is treated as Play.
        if (nextItem == item) {
            LogWriter.logMessage("Touch next page.");
            changePage(true);
        } else if (item == prevItem) {
            LogWriter.logMessage("Touch last page.");
            changePage(false);
        } else if (item == adItem) {
            LogWriter.logMessage("touch open ad.");
            if (adItem != null) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
                LogWriter.logMessage("Open ad finished.");
            }
        } else {
            commandAction(this.playCommand, item);
        }

    }

    /**
     * Chooses a station again for playback.
     * 
     * @see unnamed.PlaybackListener#resumePlayback(boolean)
     */
    public void onConfirm(boolean resume) {
        if (resume) {
            // Once confirmed, the data-cost question is not asked again while askDataCost stays
            // false.
            RadioControl.askDataCost = false;
            // Choose last station again for playback.
            playStation();
        }
    }

    /**
     * Removes the favorite commands from all station items.
     */
    public void removeFavoriteCommands() {
        // For each station currently in our station list, remove the favorite
        // item command.
        int size = this.stations.size();
        for (int i = 0; i < size; i++) {
            this.items[i].removeCommand(this.favoriteCommand);
        }
    }

    /**
     * Obtains and loads the detail screen corresponding to the station
     * designated by the given index.
     * 
     * @param stationListScreen form holding the stations
     * @param selectedStationIndex index of the station
     */
    static void openDetail(StationListForm stationListScreen, int selectedStationIndex) {
        int index = selectedStationIndex;
        StationListForm screen = stationListScreen;
        // An index of -1 means no station is selected and is logged as an error.
        if (-1 != index) {
            // Re-initialize these entries.
            RadioControl.detailFromList = true;
            RadioControl.detailFromPlayer = false;
            LogWriter.logMessage("StationList:toDetail(int index)" + index);
            StationItem si = ((StationItem) screen.stations.elementAt(index));
            String channelId = si.getUrl();
            LogWriter.logMessage("StationList:toDetail(int index)  Selected channel id:" + channelId);
            // Try to load detail; show an error if this is impossible.
            if (RadioControl.findChannelPreset(channelId)) {
                RadioControl.showScreen(4);
            } else {
                // On failure the display is restored, and the warning is shown only if the user
                // did not stop loading.
                RadioControl.notifierHolder.restoreDisplay();
                if (!DataCache.stopped) {
                    RadioControl.notifierHolder.showWarning(Texts.get(16));
                }
            }
        } else {
            LogWriter.logError("toDetail(int index) : error.");
        }

    }

    /**
     * Always returns null. The second argument is ignored.
     */
    static Thread clearDetailThread(StationListForm stationListScreen, Thread localThread) {
        stationListScreen.detailThread = null;
        return null;
    }

    /**
     * Always returns null. The second argument is ignored.
     */
    static Thread clearPageThread(StationListForm stationListScreen, Thread localThread) {
        stationListScreen.pageThread = null;
        return null;
    }

    static Vector getStations(StationListForm stationListScreen) {
        return stationListScreen.stations;
    }

    /**
     * Always returns null. The second argument is ignored.
     */
    static Thread clearPlayThread(StationListForm stationListScreen, Thread localThread) {
        stationListScreen.playThread = null;
        return null;
    }
}
