/*
 * Lists the genres, languages or countries held by RadioControl's browsers as ChannelItem rows,
 * each showing a name and a count. RadioControl.displayMode chooses the list: 0 for genres, 1 for
 * languages and 2 for countries. When the list is fresh, an ad loaded through DataCache may sit
 * above the rows. update() builds the rows and marks those matching what is playing, onShown()
 * restores the focused row, and refresh() re-marks the playing rows. Selecting a row starts a
 * CommandTask on a worker thread, one at a time. handleItemAction loads the first page of stations
 * for the chosen entry and shows screen 3.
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

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

public final class TypeListForm extends VisibilityForm implements CustomItemListener, CommandListener, ItemCommandListener {

    /**
     * Non-null while a selection task runs; further selects are refused until clearWorker sets it
     * back to null.
     */
    private Thread worker;

    private int width;

    /**
     * Entries from the active browser; index i here matches items[i], which refresh and
     * handleItemAction rely on to map a row to its entry.
     */
    private Vector entries;

    private ChannelItem[] items;

    /**
     * Title or name of the active browser, appended to serverUrl as the listing path when a row is
     * chosen.
     */
    private String nextOperation;

    private Command selectCommand;
    private Command quickSearchCommand;
    private Command backCommand;
    private Command settingsCommand;
    private Command playerCommand;
    /**
     * Created only in update(), and only when an ad is present.
     */
    private Command adCommand;

    private AdItem adItem;

    private Image dirIcon;

    /**
     * Set by back; afterwards both commandAction methods return at once.
     */
    private boolean closed;
    

    public TypeListForm() {
        LogWriter.logMessage("TypeList Setup() type:" + RadioControl.browserTitle);

        setTitle(RadioControl.browserTitle);
        RadioControl.savedTitle = RadioControl.browserTitle;

        selectCommand = new Command(Texts.get(11), Command.OK, 0);
        quickSearchCommand = new Command(Texts.get(10), Command.SCREEN, 0);
        // Has both a short and a long label, and priority 1, which places it between quick search
        // and settings.
        playerCommand = new Command(Texts.get(83), Texts.get(50), Command.SCREEN, 1);
        settingsCommand = new Command(Texts.get(12), Command.SCREEN, 2);

        // Quick search is offered only outside search mode; choosing it sets searchMode, so forms
        // built later omit it.
        if (!RadioControl.searchMode) {
            addCommand(quickSearchCommand);
        }
        addCommand(settingsCommand);
        addCommand(playerCommand);

        backCommand = new Command(Texts.get(0), Command.BACK, 0);
        addCommand(backCommand);

        setCommandListener(this);

        // A failed icon load is only printed; dirIcon then stays null and is passed to every row
        // as it is.
        try {
            dirIcon = Image.createImage("/icons/dir.png");           
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Captured once and used as the width of every item created in update().
        width = getWidth();
    }

    public final void update() {
        // try to fetch ad 
        if (RadioControl.freshBrowserList) {
            LogWriter.logMessage("try to get ad. ");
            try {
                Vector adList = null;                
                // A new ad is loaded only when reloadTypeAd is set and the list is non-empty;
                // otherwise the stored typeAd is reused on every rebuild.
                if (RadioControl.reloadTypeAd && (adList = DataCache.loadAd(RadioControl.adUrl)) != null && adList.size() > 0) {
                    LogWriter.logMessage("got an ad.");
                    RadioControl.typeAd = (AdInfo) adList.firstElement(); 
                }
                AdInfo ad = RadioControl.typeAd;
                if (RadioControl.typeAd != null) {
                    adItem = new AdItem(this, width);
                    adCommand = new Command(Texts.get(51), Command.OK, 0);
                    // Without pointer events the ad opens through its default command; with them,
                    // onItemSelected opens it.
                    if (!RadioControl.hasPointerEvents) {
                        adItem.setDefaultCommand(adCommand);
                        adItem.setItemCommandListener(this);
                    }
                    // The ad item is appended only if loading succeeds, but reloadTypeAd is
                    // cleared either way, so later rebuilds reuse the stored ad.
                    boolean result = adItem.loadAd(ad, RadioConfig.adImageTypeDir, RadioControl.reloadTypeAd);
                    if (result) {
                        append(adItem);
                    }
                    RadioControl.reloadTypeAd = false;
                } else {
                    // With no ad, freshBrowserList is cleared so later calls skip this block; with
                    // an ad it stays set here.
                    RadioControl.freshBrowserList = false;
                }
            } catch (Exception ex) {             
                ex.printStackTrace();
                RadioControl.freshBrowserList = false;
                LogWriter.logMessage("setup ad error:" + ex.getMessage());
            }
            LogWriter.logMessage("setup ad finished.");
            
            // The update check runs only when it is due and only during a fresh list build.
            if (RadioControl.updateCheckDue) {
                new MainScreen();
                MainScreen.checkForUpdate();
            }
        }

        // Each case fills entries and an items array of the same size; any other displayMode
        // leaves both unchanged.
        switch (RadioControl.displayMode) {
            case 0: {
                LogWriter.logMessage("serup genres list.");
                nextOperation = RadioControl.genresBrowser.getTitle();
                LogWriter.logMessage("TypeList nextOperation is :" + nextOperation);
                entries = RadioControl.genresBrowser.getChannels();
    
                // Each row shows the entry's name and its size in parentheses, so a genre of size
                // 12 gets the count text "(12)".
                items = new ChannelItem[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    items[i] = new ChannelItem(this, width);
                    Genre item = (Genre) entries.elementAt(i);
                    StringBuffer count = new StringBuffer();
                    count.append("(");
                    count.append(item.getSize());
                    count.append(")");
                    items[i].setContent(item.getName(), count.toString(), dirIcon);
                    items[i].setItemCommandListener(this);
                    if (!RadioControl.hasPointerEvents) {
                        items[i].setDefaultCommand(selectCommand);
                    }
                    // While playing, a genre row is pressed if its id equals the id of any genre
                    // in nowPlayingGenres.
                    if (RadioControl.isPlaying && RadioControl.nowPlayingGenres != null) {
                        for (int x=0; x < RadioControl.nowPlayingGenres.size() ; x++) {
                            Genre pItem = (Genre) RadioControl.nowPlayingGenres.elementAt(x);
                            if(item.getId().equals(pItem.getId())) {
                                items[i].setPressed(true);
                            }
                        }
                    }
                    append(items[i]);
                    // Building stops as soon as DataCache.stopped is set, so the remaining items
                    // slots stay null and are never appended.
                    if (DataCache.stopped) {
                        return;
                    }
                }
            }
            break;
            case 1: {
                LogWriter.logMessage("serup language list.");
                // Languages take the listing path from getName() rather than getTitle().
                nextOperation = RadioControl.languagesBrowser.getName();
                LogWriter.logMessage("TypeList nextOperation is :" + nextOperation);
                entries = RadioControl.languagesBrowser.getItems();
    
                items = new ChannelItem[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    items[i] = new ChannelItem(this, width);
                    Category item = (Category) entries.elementAt(i);
                    StringBuffer count = new StringBuffer();
                    count.append("(");
                    count.append(item.getCount());
                    count.append(")");
                    items[i].setContent(item.getName(), count.toString(), dirIcon);
                    items[i].setItemCommandListener(this);
                    if (!RadioControl.hasPointerEvents) {
                        items[i].setDefaultCommand(selectCommand);
                    }
                    if (RadioControl.isPlaying && RadioControl.nowPlayingLanguage != null) {    
                        // Language rows match on the category URL, because handleItemAction also
                        // uses the URL as the language's id.
                        if(RadioControl.nowPlayingLanguage.equals(item.getUrl())) {
                            items[i].setPressed(true);
                        }
                    }
                    append(items[i]);
                    if (DataCache.stopped) {
                        return;
                    }
                }
            }
            break;
            case 2: {
                LogWriter.logMessage("serup country list.");
                nextOperation = RadioControl.countriesBrowser.getName();
                LogWriter.logMessage("TypeList nextOperation is :" + nextOperation);
                entries = RadioControl.countriesBrowser.getItems();
    
                items = new ChannelItem[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    items[i] = new ChannelItem(this, width);
                    Country item = (Country) entries.elementAt(i);
                    StringBuffer count = new StringBuffer();
                    count.append("(");
                    count.append(item.getSize());
                    count.append(")");
                    items[i].setContent(item.getName(), count.toString(), dirIcon);
                    items[i].setItemCommandListener(this);
                    if (!RadioControl.hasPointerEvents) {
                        items[i].setDefaultCommand(selectCommand);
                    }
                    if (RadioControl.isPlaying && RadioControl.nowPlayingCountry != null) {    
                        // Country rows match on the country id, as handleItemAction does.
                        if(RadioControl.nowPlayingCountry.equals(item.getId())) {
                            items[i].setPressed(true);
                        }
                    }
                    append(items[i]);
                    if (DataCache.stopped) {
                        return;
                    }
                }
            }
            break;            
        }

        LogWriter.logMessage("TypeList Setup() finish");
    }

    public final void commandAction(Command cmd, Item item) {
        if (closed) {
            return;
        }
        if (cmd == selectCommand) {
            // The busy notice comes before the worker check, so it also appears when a selection
            // is refused because another one is still running.
            RadioControl.notifierHolder.showBusy(Texts.get(90));
            if (worker != null) {
                LogWriter.logMessage("TypeListForm.java commandAction getDataThread is busy.");
                return;
            }
	 
            // Runs the selection off the UI thread; worker stays set until clearWorker releases
            // it.
            worker = new Thread(new CommandTask(this, cmd, item));
            worker.start();
        } else if (cmd == adCommand) {
            LogWriter.logMessage("Open ad...");
            // Opens the ad's target URL through a platform request, the same as onItemSelected
            // does for a tapped ad.
            if (adItem != null) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
            }
        }        
    }

    public final void commandAction(Command cmd, Displayable display) {
        if (closed) {
            return;
        }
        if (cmd == backCommand) {
            // Marking the form closed first means commands arriving while screens 2 and 1 are
            // switched are ignored.
            closed = true;
            RadioControl.clearScreen(2);
            RadioControl.showScreen(1);
        } else if (quickSearchCommand == cmd) {
            // Sets both quick search and search mode before showing screen 5.
            RadioControl.isQuickSearch = true;
            RadioControl.searchMode = true;
            LogWriter.logMessage("enter quick search");
            RadioControl.showScreen(5);
        } else if (settingsCommand == cmd) {            
            RadioControl.showScreen(10);
        } else if (cmd == playerCommand) {           
            RadioControl.showScreen(0);
        }
    }


    public final void onShown() {

        // Clamps the saved index into the row range: with 5 rows an index of 7 becomes 4; with no
        // rows it becomes -1, then 0, and setting the focus is skipped.
        if (RadioControl.selectedTypeItem > items.length - 1) {
            RadioControl.selectedTypeItem = items.length - 1;
        }
        if (RadioControl.selectedTypeItem < 0) {
            RadioControl.selectedTypeItem = 0;
        }
        if (items.length != 0) {
            RadioControl.display.setCurrentItem(items[RadioControl.selectedTypeItem]);
        }

        // A pending update is offered once as a choice and the flag is then cleared.
        if (RadioControl.updateAvailable) {
            RadioControl.notifierHolder.showChoice(Texts.get(77), new MainScreen());
            RadioControl.updateAvailable = false;
        }
    }
    /**
     * Update only currently playing station.
     */
    public final void refresh() {
        // Each row is cleared first and then re-marked by its entry's type: a Category by URL, a
        // Country by id, and any other entry is cast to Genre and matched by id, only while
        // playing with nowPlayingGenres set.
        for (int i = 0; i < entries.size(); i++) {
            items[i].setPressed(false);
            Object entry = entries.elementAt(i);
            if (entry instanceof Category) {
                items[i].setPressed(RadioControl.isPlaying && RadioControl.nowPlayingLanguage != null && RadioControl.nowPlayingLanguage.equals(((Category) entry).getUrl()));
            } else if (entry instanceof Country) {
                items[i].setPressed(RadioControl.isPlaying && RadioControl.nowPlayingCountry != null && RadioControl.nowPlayingCountry.equals(((Country) entry).getId()));
            } else if (RadioControl.isPlaying && RadioControl.nowPlayingGenres != null) {
                Genre item = (Genre) entry;
                for (int x=0; x < RadioControl.nowPlayingGenres.size() ; x++) {
                    Genre pItem = (Genre) RadioControl.nowPlayingGenres.elementAt(x);
                    if(item.getId().equals(pItem.getId())) {
                        items[i].setPressed(true);
                    }
                }
            }
        }
    }

    /**
     * A tapped ad opens its target; any other item goes through the same select path as the keypad
     * command.
     */
    public final void onItemSelected(CustomItem item) {
        if (adItem == item) {
            LogWriter.logMessage("Open ad...");
            if (adItem != null) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
            }
        } else {
            commandAction(selectCommand, item);
        }
    }
    /**
     * Finds the row by identity; an item not in items leaves selectedTypeItem at -1 and nothing
     * more happens.
     */
    static  void handleItemAction(TypeListForm form, Command cmd, Item item) {
        LogWriter.logMessage("Item Acontion");
        if (cmd == form.selectCommand) {
            int selectedItemIndex = -1;
            for (int i = 0; i < form.items.length; i++) {
                if (item == form.items[i]) {
                    selectedItemIndex = i;
                    break;
                }
            }
            RadioControl.selectedTypeItem = selectedItemIndex;
            if (-1 != selectedItemIndex) {
                // Choosing a different row than last time resets stationIndex to 0; choosing the
                // same row again keeps it.
                if (RadioControl.lastTypeItem != RadioControl.selectedTypeItem) {
                    RadioControl.stationIndex = 0;
                }
                RadioControl.lastTypeItem = RadioControl.selectedTypeItem;
                // id stays empty for an unknown displayMode, and the listing is then requested
                // with the empty id.
                String id = "";              
                LogWriter.logMessage("Item selected:" + RadioControl.selectedTypeItem);
                switch (RadioControl.displayMode) {
                    case 0: {
                        Genre item2 = (Genre) form.entries.elementAt(RadioControl.selectedTypeItem);
                        RadioControl.listTitle = null;
                        RadioControl.listTitle = item2.getName();
                        LogWriter.logMessage("Selected genre name:" + RadioControl.listTitle);
                        id = item2.getId();
                    }
                    break;
                    case 1: {                        
                        Category item2 = (Category) form.entries.elementAt(RadioControl.selectedTypeItem);
                        RadioControl.listTitle = item2.getName();
                        LogWriter.logMessage("Selected language name:" + RadioControl.listTitle);
                        // For languages the URL serves as the listing id.
                        id = item2.getUrl();
                    }
                    break;
                    case 2: {
                        Country country = (Country) form.entries.elementAt(RadioControl.selectedTypeItem);
                        RadioControl.listTitle = country.getName();
                        LogWriter.logMessage("Selected country name:" + RadioControl.listTitle);
                        id = country.getId();
                    }
                    break;                        
                }

                if (id != null) {
                    String stationId = id;
                    LogWriter.logMessage("toStationsList() nextoperation" + form.nextOperation);
                    LogWriter.logMessage("toStationsList()+ next ID:" + stationId);
                    // The path and id are kept on RadioControl, with pageNumber set to 1 below
                    // once the load succeeds.
                    RadioControl.listingOperation = form.nextOperation;
                    RadioControl.listingId = stationId;

                    try {                    
                        // Cleared first so that a failed load leaves it null and the screen switch
                        // below is skipped.
                        RadioControl.stationResults = null;
                        // Requests page 1 with at most listSizeLimit entries from serverUrl plus
                        // nextOperation.
                        RadioControl.stationResults = DataCache.loadListing(RadioControl.serverUrl + form.nextOperation, stationId,
                        1, RadioControl.listSizeLimit);
                        RadioControl.pageNumber = 1;
                    } catch (Exception ioe) {                        
                        // A stop during loading returns without a warning; any other failure shows
                        // one.
                        if (DataCache.stopped) {
                            return;
                        }
                        RadioControl.notifierHolder.showWarning(Texts.get(16));
                        LogWriter.logMessage("error while change to station list:" + ioe.getMessage());
                    }

                    // Screen 3 appears only with results and no stop; the player is marked paused
                    // and fromSearch is cleared first.
                    if (!DataCache.stopped && RadioControl.stationResults != null) {
                        RadioControl.isPaused = true;
                        RadioControl.fromSearch = false;
                        RadioControl.showScreen(3);
                    } else {
                        LogWriter.logMessage("Grabber stoped...");
                        return;
                    }
                }
            }
        }

     }

    // Releases the worker slot so that a new selection can be processed.
    static Thread clearWorker(TypeListForm form, Thread thread) {
        // Returns null in every case.
        form.worker = null;
        return null;
    }
    
}
