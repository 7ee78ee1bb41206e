package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.nokia.mid.appl.ira.Texts;

/**
 * Station management form.
 */
public final class MainMenuForm extends VisibilityForm
    implements CustomItemListener, CommandListener, ItemCommandListener {
    
    /** Command used to exit this screen. */
    private Command backCommand;
    /** Command used to select an item. */
    private Command selectCommand;
    /** Blank command for the purpose of padding. */
    private Command spacerCommand = new Command("\u00a0", Command.OK, 0);
    /** Background thread for processing station requests. */
    private Thread dataThread;
    /** Item List. */
    private ChannelItem[] items_;
    /** True if we are in the process of exiting this screen. */
    private boolean exiting_;

    /**
     * Default Constructor.
     */
    public MainMenuForm() {
        // The title is also saved in RadioControl.savedTitle.
        final String stationMan = Texts.get(35);
        setTitle(stationMan);
        RadioControl.savedTitle = stationMan;
    }


    /**
     * Sets up this screen's contents.
     */
    public void update() {
        if (RadioControl.hasPointerEvents) {
            // On touch devices the padding command is added before any other command.
            this.addCommand(spacerCommand);
        }
        
        selectCommand = new Command(Texts.get(11), Command.OK, 0);
        backCommand = new Command(Texts.get(0), Command.BACK, 0);
        this.addCommand(backCommand);
        this.setCommandListener(this);
        
        // Fixed menu of four items. The array index is the value stored in selectedMenuItem: 0 to
        // 2 load a list in takeAction, and 3 opens search.
        this.items_ = new ChannelItem[4];
        
        int width = this.getWidth();
        items_[0] = new ChannelItem(this, width);
        items_[0].setContent(Texts.get(45), "", null); //$NON-NLS-1$
        items_[0].setItemCommandListener(this);
        
        items_[1] = new ChannelItem(this, width);
        items_[1].setContent(Texts.get(46), "", null); //$NON-NLS-1$
        items_[1].setItemCommandListener(this);
        
        items_[2] = new ChannelItem(this, width);
        items_[2].setContent(Texts.get(39), "", null); //$NON-NLS-1$
        items_[2].setItemCommandListener(this);

        items_[3] = new ChannelItem(this, width);
        items_[3].setContent(Texts.get(8), "", null); //$NON-NLS-1$
        
        items_[3].setItemCommandListener(this);
        // Only non-touch devices get a default command. Touch selection reaches commandAction
        // through onItemSelected.
        if (!RadioControl.hasPointerEvents) {
            items_[0].setDefaultCommand(selectCommand);
            items_[1].setDefaultCommand(selectCommand);
            items_[2].setDefaultCommand(selectCommand);
            items_[3].setDefaultCommand(selectCommand);
        }
        this.append(items_[0]);
        this.append(items_[1]);
        this.append(items_[2]);
        this.append(items_[3]);
    }

    /**
     * Handles the selection of a menu item.
     * 
     * {@inheritDoc}
     */
    public void commandAction(Command command, Item item) {
        // After Back is chosen, all further commands are ignored.
        if (exiting_) {
            return;
        }
        if (this.selectCommand == command) {
            Item selectedItem = item;
            MainMenuForm mainMenuFrom = this;
            // Find the selected item.
            for (int i = 0; i < mainMenuFrom.items_.length; i++) {
                if (selectedItem == mainMenuFrom.items_[i]) {
                    RadioControl.selectedMenuItem = i;
                    break;
                }
            }
            // Search is opened directly, with no background thread and no busy notice.
            if (RadioControl.selectedMenuItem == 3) {
                // Reset the station index.
                RadioControl.stationIndex = 0;
                // Set to search state.
                RadioControl.isQuickSearch = false;
                // Show search screen.
                RadioControl.showScreen(5);
                return;
            }
            
            // The busy notice is shown even when a thread is already running and the request is
            // dropped.
            RadioControl.notifierHolder.showBusy(Texts.get(90));
            if (dataThread != null) {
                LogWriter.logMessage("StationManForm.java getDataThread is busy...");
                
                return;
            }
            // Only one load runs at a time. dataThread stays set until clearDataThread resets it.
            dataThread = new Thread(new CommandItemTask(this,command,item));
            dataThread.start();
        }
    }

    /**
     * Detects when the back command is chosen. In such a case, it goes back
     * to the main menu.
     * 
     * {@inheritDoc}
     */
    public void commandAction(Command command, Displayable displayable) {
        if (exiting_) {
            return;
        }
        LogWriter.logMessage("StationMainMenu:commandAction()...");
        if (backCommand == command) {
            // Set before switching screens so that commands arriving meanwhile are ignored.
            exiting_ = true;
            RadioControl.showScreen(0);
        }
    }

    
    /**
     * Highlights the last selected menu item.
     */
    public void onShown() {
        // Check for possible overflows.
        if (RadioControl.selectedMenuItem > (items_.length - 1)) {
            RadioControl.selectedMenuItem = items_.length - 1;
        }
        if (RadioControl.selectedMenuItem < 0) {
            RadioControl.selectedMenuItem = 0;
        }
        // Highlight right item.
        RadioControl.display.setCurrentItem(items_[RadioControl.selectedMenuItem]);
    }

    /**
     * Catch for item being chosen; transform into a command action.
     * 
     * @param item item that was chosen
     */
    public void onItemSelected(CustomItem item) {
        commandAction(selectCommand, item);
    }

    /**
     * Loads the list belonging to the selected menu item and shows it.
     * 
     * @param stationManForm form the command came from
     * @param cmd command chosen
     * @param item item to act upon
     */
    static void takeAction(MainMenuForm stationManForm, Command cmd, Item item) {

        // Log our interest.
        LogWriter.logMessage("StationMainMenu:takeAction(Command cmd, Item item) start");
        LogWriter.logMessage("StationMainMenu:takeAction(Command cmd, Item item) Item selected:" + RadioControl.selectedMenuItem);
        // Choosing a different menu item resets selectedTypeItem to 0. Choosing the same item
        // again keeps it.
        if (RadioControl.lastMenuItem != RadioControl.selectedMenuItem) {
            RadioControl.selectedTypeItem = 0;
        }
        // Save last menu selected.
        RadioControl.lastMenuItem = RadioControl.selectedMenuItem;
        try {
            switch (RadioControl.selectedMenuItem) {
            case 0: // Genres
                RadioControl.displayMode = 0;
                RadioControl.browserTitle = Texts.get(28);
                // Nullify to make room for list.
                RadioControl.genresBrowser = null;
                RadioControl.genresBrowser = DataCache.loadGenres(RadioControl.browseUrl, "genres");
                break;
            case 1: // Languages
                LogWriter.logMessage("StationMainMenu:toLanguages()");
                RadioControl.displayMode = 1;
                RadioControl.browserTitle = Texts.get(30);
                RadioControl.languagesBrowser = null;
                RadioControl.languagesBrowser = DataCache.loadLanguages(RadioControl.browseUrl, "languages");
                break;
            case 2: // Countries
                LogWriter.logMessage("StationMainMenu:toCountries()");
                RadioControl.displayMode = 2;
                RadioControl.browserTitle = Texts.get(26);
                RadioControl.countriesBrowser = null;
                RadioControl.countriesBrowser = DataCache.loadCountries(RadioControl.browseUrl, "countries");
                LogWriter.logMessage("Control.countriesBrowser :" + RadioControl.countriesBrowser);
                break;
            default:
                break;
            }
            // Show the list unless loading was stopped.
            if (!DataCache.stopped) {
                RadioControl.freshBrowserList = true;
                RadioControl.showScreen(2);
            }
            
        } catch (Exception e) {
            // Log the exception and switch screens.
            LogWriter.logMessage("StationMainForm:takeAction() error:" + e.getMessage());
            // Any exception returns to screen 1. The warning is skipped if the user stopped
            // loading.
            RadioControl.showScreen(1);
            if (!DataCache.stopped) {
                RadioControl.notifierHolder.showWarning(Texts.get(16));
            }
        }
    }

    /**
     * Always returns null. The second argument is ignored.
     */
    static Thread clearDataThread(MainMenuForm stationManForm, Thread localThread) {
        // Clear the thread.
        stationManForm.dataThread = null;
        return null;
    }
}
