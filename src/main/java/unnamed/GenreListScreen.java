/*
 * Lists genres, languages or countries as ChannelItem rows, chosen by RadioControl.displayMode 0,
 * 1 or 2. The rows are filtered by RadioControl.quickSearchFilter, and rows whose entry matches
 * what is now playing are shown pressed. update fills two parallel vectors, one of row views and
 * one of data entries, and refreshSelection later re-marks the rows from them. Choosing a row
 * shows the busy dialog and starts a ChoiceCommandTask thread, unless one is already held in
 * loadThread. handleItemCommand maps the chosen row back to its entry, loads the first page of its
 * stations through DataCache.loadListing and, on success, opens screen 3. clearLoadThread releases
 * loadThread so the next selection can start.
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

public final class GenreListScreen extends VisibilityForm implements CustomItemListener, CommandListener, ItemCommandListener {
    private Image folderIcon;
    private Command selectCommand;
    private Command backCommand;
    /**
     * itemViews and items are parallel: the same index gives a row and its Genre, Category or
     * Country. update adds to both together, and only for entries that pass the filter.
     */
    private Vector itemViews;
    private Vector items;
    /**
     * Name taken from the active browser in update. handleItemCommand appends it to serverUrl to
     * build the listing request.
     */
    private String nextOperation;
    /**
     * Non-null while a selection thread exists, which blocks starting another. clearLoadThread
     * resets it.
     */
    private Thread loadThread;
    /**
     * Form width read once in the constructor and passed to every ChannelItem.
     */
    private int itemWidth;
    /**
     * Label is a single no-break space. update adds it, and neither commandAction reacts to it.
     */
    private Command spacerCommand = new Command("\u00A0", Command.OK, 0);
    private Command optionsCommand;
    private Command playerCommand;
    /**
     * Set by the back command. After that, both commandAction methods ignore all input.
     */
    private boolean exiting;

    public GenreListScreen() {
        LogWriter.logMessage("TypeList Setup() type:" + RadioControl.browserTitle);
        setTitle(RadioControl.browserTitle);
        RadioControl.savedTitle = RadioControl.browserTitle;
        selectCommand = new Command(Texts.get(11), Command.ITEM, 0);
        playerCommand = new Command(Texts.get(83),Texts.get(50), Command.SCREEN, 0);
        optionsCommand = new Command(Texts.get(12), Command.SCREEN, 1);
        backCommand = new Command(Texts.get(0), Command.BACK, 0);
        addCommand(backCommand);
        setCommandListener(this);
        addCommand(playerCommand);
        addCommand(optionsCommand);

        try {
            // If the icon fails to load, folderIcon stays null and every row gets a null icon.
            folderIcon = Image.createImage("/icons/dir.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        itemWidth = getWidth();
    }

    public final void update() {
        itemViews = new Vector();
        items = new Vector();

        // The filter is recomputed for each entry, and an empty quickSearchFilter counts as no
        // filter. Example: a filter of "ROCK" becomes "rock", which is found in "classic rock", so
        // a genre named "Classic Rock" is listed.
        String filter = null;
        switch (RadioControl.displayMode) {
            case 0:
                LogWriter.logMessage("serup genres list.");
                nextOperation = RadioControl.genresBrowser.getTitle();
                LogWriter.logMessage("TypeList nextOperation is :" + nextOperation );
                Vector langs = RadioControl.genresBrowser.getChannels();
                for (int i = 0; i < langs.size(); i++) {
                    ChannelItem item = new ChannelItem(GenreListScreen.this, itemWidth);
                    Genre genre = (Genre) langs.elementAt(i);
                    filter = null;
                    String genreName = genre.getName();
                    genreName = genreName.toLowerCase();
                    System.out.println("Control.quickSearchFilter:" + RadioControl.quickSearchFilter);
                    if (RadioControl.quickSearchFilter != null && RadioControl.quickSearchFilter.length() != 0) {
                        filter = RadioControl.quickSearchFilter.toLowerCase();
                    }
                    if (filter == null || -1 != genreName.indexOf(filter)) {
                        // The second text is the entry's size in brackets, so a genre of size 12
                        // shows "(12)".
                        item.setContent(genre.getName(), "(" + genre.getSize() + ")", folderIcon);
                        item.setItemCommandListener(this);
                        // With pointer events the row gets no default command.
                        if (!RadioControl.hasPointerEvents) {
                            item.setDefaultCommand(selectCommand);
                        }
                        // A genre row is pressed when any genre in nowPlayingGenres has the same
                        // id. Nothing is marked while not playing.
                        if (RadioControl.isPlaying) {
                            if(RadioControl.nowPlayingGenres != null) {
                                for (int j = 0; j < RadioControl.nowPlayingGenres.size(); j++) {
                                    Genre g = (Genre) RadioControl.nowPlayingGenres.elementAt(j);
                                    if(genre.getId().equals(g.getId())) {
                                        item.setPressed(true);
                                    }
                                }
                            }
                        }
                        append(item);
                        itemViews.addElement(item);
                        items.addElement(genre);
                    }
                    // Checked after each entry, so a stop request ends the list early and later
                    // entries are not added.
                    if (DataCache.stopped) {
                        break;
                    }
                }
                break;
            // Same steps as for genres, but a language row is marked by comparing
            // nowPlayingLanguage with the category URL.
            case 1:// Languages
                    LogWriter.logMessage("serup language list.");
                    nextOperation = RadioControl.languagesBrowser.getName();
                    LogWriter.logMessage("TypeList nextOperation is :" + nextOperation );
                    Vector recent = RadioControl.languagesBrowser.getItems();
                    for (int i = 0; i < recent.size(); i++) {
                        ChannelItem item = new ChannelItem(GenreListScreen.this, itemWidth);
                        Category category = (Category) recent.elementAt(i);
                        filter = null;
                        String categoryName = category.getName();
                        categoryName = categoryName.toLowerCase();
                        System.out.println("Control.quickSearchFilter:" + RadioControl.quickSearchFilter);
                        if (RadioControl.quickSearchFilter != null && RadioControl.quickSearchFilter.length() != 0) {
                            filter = RadioControl.quickSearchFilter.toLowerCase();
                        }
                        if (filter == null || -1 != categoryName.indexOf(filter)) {
                            item.setContent(category.getName(), "(" + category.getCount() + ")", folderIcon);
                            item.setItemCommandListener(this);
                            if (!RadioControl.hasPointerEvents) {
                               item.setDefaultCommand(selectCommand);
                            }
                            if (RadioControl.isPlaying) {
                                if(RadioControl.nowPlayingLanguage != null) {
                                    if(RadioControl.nowPlayingLanguage.equals(category.getUrl())) {
                                        item.setPressed(true);
                                    }
                                }
                            }
                            append(item);
                            itemViews.addElement(item);
                            items.addElement(category);
                        }
                        if (DataCache.stopped) {
                            break;
                        }
                    }
                break;
            // Country rows are marked by comparing nowPlayingCountry with the country id.
            case 2:
                LogWriter.logMessage("serup country list.");
                nextOperation = RadioControl.countriesBrowser.getName();
                LogWriter.logMessage("TypeList nextOperation is :" + nextOperation );
                Vector coms = RadioControl.countriesBrowser.getItems();
                for (int i = 0; i < coms.size(); i++) {
                    ChannelItem item = new ChannelItem(GenreListScreen.this, itemWidth);
                    Country country = (Country) coms.elementAt(i);
                    filter = null;
                    String countryName = country.getName();
                    countryName = countryName.toLowerCase();
                    System.out.println("Control.quickSearchFilter:" + RadioControl.quickSearchFilter);
                    if (RadioControl.quickSearchFilter != null && RadioControl.quickSearchFilter.length() != 0) {
                        filter = RadioControl.quickSearchFilter.toLowerCase();
                    }
                    if (filter == null || -1 != countryName.indexOf(filter)) {
                        item.setContent(country.getName(), "(" + country.getSize() + ")", folderIcon);
                        item.setItemCommandListener(this);
                        if (!RadioControl.hasPointerEvents) {
                            item.setDefaultCommand(selectCommand);
                        }
                        if (RadioControl.isPlaying) {
                            if(RadioControl.nowPlayingCountry != null) {
                                if(RadioControl.nowPlayingCountry.equals(country.getId())) {
                                    item.setPressed(true);
                                }
                            }
                        }
                        append(item);
                        itemViews.addElement(item);
                        items.addElement(country);
                    }
                    if (DataCache.stopped) {
                        break;
                    }
                }
                break;
        }
        // With pointer events the spacer is always added. Without them it is added only when the
        // form ended up with no items.
        if(RadioControl.hasPointerEvents) {
            addCommand(spacerCommand);
        }else {
            if(size() == 0) {
                addCommand(spacerCommand);
            }
        }
        LogWriter.logMessage("TypeList Setup() finish");
    }

    public final void commandAction(Command cmd, Item item) {
        if (exiting) {
           return;
        }
        if (cmd == selectCommand) {
            // The busy alert is shown before the thread check, so a second selection during a load
            // shows it again but starts no new thread.
            RadioControl.notifierHolder.showBusy(Texts.get(90));
            if (loadThread != null) {
                LogWriter.logMessage("TypeListForm.java commandAction getDataThread is busy.");
                return;
            }
            loadThread = new Thread(new ChoiceCommandTask(this, cmd, item));
            loadThread.start();
        } else if(cmd == null) {
            LogWriter.logMessage("Open ad...");
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (exiting) {
            return;
        }
        if (cmd == backCommand) {
            // exiting is set before switching to screen 5, which blocks any command that arrives
            // during the switch.
            exiting = true;
            RadioControl.showScreen(5);
        } else if (optionsCommand == cmd) {
            RadioControl.showScreen(10);
        } else if (cmd == playerCommand) {
            RadioControl.showScreen(0);
        }
    }

    public final void onShown() {
    }

    /**
     * Each row is first cleared, then marked by the same rules update uses: languages by URL,
     * countries by id, genres by id against nowPlayingGenres. It walks items by index, so items
     * and itemViews must have the same length.
     */
    public final void refreshSelection() {
        for(int i=0; i<items.size(); i++) {
            ((ChannelItem) itemViews.elementAt(i)).setPressed(false);
            Object entry = items.elementAt(i);
            if (entry instanceof Category) {
                ((ChannelItem) itemViews.elementAt(i)).setPressed(RadioControl.isPlaying && RadioControl.nowPlayingLanguage != null && RadioControl.nowPlayingLanguage.equals(((Category) entry).getUrl()));
            } else if (entry instanceof Country) {
                ((ChannelItem) itemViews.elementAt(i)).setPressed(RadioControl.isPlaying && RadioControl.nowPlayingCountry != null && RadioControl.nowPlayingCountry.equals(((Country) entry).getId()));
            } else if (RadioControl.isPlaying) {
                Genre genre = (Genre) entry;
                if(RadioControl.nowPlayingGenres != null) {
                    for (int j = 0; j < RadioControl.nowPlayingGenres.size(); j++) {
                        Genre g = (Genre) RadioControl.nowPlayingGenres.elementAt(j);
                        if(genre.getId().equals(g.getId())) {
                            ((ChannelItem) itemViews.elementAt(i)).setPressed(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-null item goes through the same path as the select command, including the busy dialog
     * and the one-thread check.
     */
    public final void onItemSelected(CustomItem item) {
        if(item == null) {
            LogWriter.logMessage("Open ad...");
        } else {
            commandAction(selectCommand, item);
        }
    }

    // Loads the station list for the selected entry and switches to it.
    static void handleItemCommand(GenreListScreen form, Command cmd, Item item) {
        LogWriter.logMessage("Item Acontion");
        if (cmd == form.selectCommand) {
            // menuIndex stays -1 unless the item is found by identity among the row views. Because
            // the vectors are parallel, that index is then used in items.
            RadioControl.menuIndex = -1;
            for (int t = 0; t < form.itemViews.size(); t++) {
                if (item == form.itemViews.elementAt(t)) {
                    RadioControl.menuIndex = t;
                    break;
                }
            }
            if (-1 != RadioControl.menuIndex) {
                // next_path starts as an empty string. If displayMode is not 0, 1 or 2 it stays
                // empty but non-null, and the load below still runs with it.
                String next_path = "";
                LogWriter.logMessage("Item selected:"+RadioControl.menuIndex);
                switch (RadioControl.displayMode) {
                    case 0:
                        Genre genre = (Genre) form.items.elementAt(RadioControl.menuIndex);
                        RadioControl.listTitle = null;
                        RadioControl.listTitle = genre.getName();
                        LogWriter.logMessage("Selected genre name:" + RadioControl.listTitle );
                        next_path = genre.getId();
                        break;
                    case 1:
                        Category category = (Category) form.items.elementAt(RadioControl.menuIndex);
                        RadioControl.listTitle = category.getName();
                        LogWriter.logMessage("Selected language name:" + RadioControl.listTitle );
                        next_path = category.getUrl();
                        break;
                    case 2:
                        Country country = (Country) form.items.elementAt(RadioControl.menuIndex);
                        RadioControl.listTitle = country.getName();
                        LogWriter.logMessage("Selected country name:" + RadioControl.listTitle );
                        next_path = country.getId();
                        break;
                }
                if (next_path != null) {
                    LogWriter.logMessage("toStationsList() nextoperation" + form.nextOperation);
                    LogWriter.logMessage("toStationsList()+ next ID:" + next_path);
                    RadioControl.listingOperation = form.nextOperation;
                    RadioControl.listingId = next_path;
                    try {
                        // Cleared before loading, so a failed load leaves it null and the check
                        // below returns without changing screen.
                        RadioControl.stationResults = null;
                        // The request goes to serverUrl plus nextOperation for next_path, asking
                        // for page 1 with at most listSizeLimit entries. pageNumber is set to 1
                        // only if the call returns.
                        RadioControl.stationResults = DataCache.loadListing(RadioControl.serverUrl + form.nextOperation, next_path, 1, RadioControl.listSizeLimit);
                        RadioControl.pageNumber = 1;
                    } catch (Exception e) {
                       // When the user stopped the load, the error is dropped silently. Otherwise
                       // message text 16 is shown and the check below returns.
                       if(DataCache.stopped) {
                           return;
                       }
                       RadioControl.notifierHolder.showMessage(Texts.get(16));
                       LogWriter.logMessage("error while change to station list:" + e.getMessage());
                    }
                    if(DataCache.stopped || RadioControl.stationResults == null) {
                        LogWriter.logMessage("Grabber stoped...");
                        return;
                    }
                    // The station screen is opened only after results arrived and no stop was
                    // requested, and it is marked as not coming from search.
                    RadioControl.fromSearch = false;
                    RadioControl.showScreen(3);
                }
            }
        }
    }

    /**
     * ref is ignored: the form's loadThread is set to null, and the method always returns null.
     */
    static Thread clearLoadThread(GenreListScreen form, Thread ref) {
        form.loadThread = null;
        return null;
    }
}
