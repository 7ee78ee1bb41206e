/*
 * Builds and runs a favourites screen that lists station files and sub folders from the favourites
 * directory, with an optional ad item above them. update() fills three vectors from the directory:
 * folderItems, stationItems, and presets, which runs parallel to stationItems. onShown() then
 * rebuilds the form from those vectors. Item actions are addressed by one combined index in which
 * folders come first and stations follow, and a form position is that index plus adOffset.
 * Commands either act at once, ask for confirmation (answered through onConfirm), or start worker
 * tasks (SubDirChangeTask, ResetToRootTask, FavouritePlayTask). Those tasks reach the private
 * state through the static helpers at the end and clear their thread fields when done. Selection
 * positions are kept in RadioControl.rootFolderIndex and subFolderIndex, so focus comes back after
 * every rebuild.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;

import org.xml.sax.SAXException;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/**
 * One object answers item commands, screen commands, custom-item taps and confirmation answers.
 * The two commandAction overloads serve ItemCommandListener and CommandListener.
 */
public final class FavouriteForm extends VisibilityForm
        implements CustomItemListener, PlaybackListener, CommandListener, ItemCommandListener {

    /**
     * Set true just before the play path may ask a data-cost question. onConfirm tests it first,
     * so a confirmed answer starts playback instead of a delete.
     */
    private boolean playPending;
    /**
     * Created by update() whenever RadioControl.typeAd is set, and stays null when there is no ad.
     */
    private AdItem adItem;
    /**
     * Is 1 when update() appended adItem at form position 0, otherwise 0. For example, with an ad,
     * combined index 2 sits at form position 3.
     */
    private int adOffset;
    /**
     * Only created when an ad exists, so it stays null otherwise and commandAction compares
     * against it first.
     */
    private Command adCommand;
    private Command addFolderCommand;
    private Command detailCommand;
    private Command deleteStationCommand;
    private Command moveToFolderCommand;
    private Command renameCommand;
    private Command deleteFolderCommand;
    private Command backCommand;
    private Command homeCommand;
    private Command playCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Command settingsCommand;
    /**
     * Its label is a non-breaking space. onShown adds or removes it depending on pointer support
     * and whether the form is empty.
     */
    private Command spacerCommand;
    private Image stationIcon;
    private Image folderIcon;
    /**
     * ChannelItems for sub folders, at combined indices 0 to size-1, in the order the directory
     * listing returned them.
     */
    private Vector folderItems;
    /**
     * Station items, at combined indices folderItems.size() and up.
     */
    private Vector stationItems;
    /**
     * The ChannelInfo for each station item at the same vector index. Every add and remove touches
     * both vectors together, so they stay aligned.
     */
    private Vector presets;
    /**
     * Tells showNameTextBox and the OK handler whether the text box renames the selected folder
     * (true) or creates a new folder (false).
     */
    private boolean renameMode;
    /**
     * Checked by onConfirm after playPending. True means the selected folder is deleted, false
     * means the selected station is deleted.
     */
    private boolean deleteFolderMode;
    /**
     * Reused while non-null. Cancel and a successful add or rename set it to null, so the next
     * showNameTextBox builds a fresh box.
     */
    private TextBox nameTextBox;
    /**
     * Each thread field is non-null while its task runs, which blocks a second start. The task
     * clears it through clearPlayThread, clearOpenFolderThread or clearBackThread.
     */
    private Thread playThread;
    private Thread openFolderThread;
    private Thread backThread;
    /**
     * Combined index of the item shown as pressed (playing), or -1 when none is recorded.
     * updateItemCommands uses it to give back withheld commands.
     */
    private int nowPlayingIndex;
    /**
     * Combined index of the item most recently acted on. It is set by commandAction and
     * addNewFolder, and read by rename, delete, move, detail and updatePreset.
     */
    private int selectedIndex;

    /**
     * Builds all commands and the fixed command set, but leaves the list empty. update() must run
     * to read the favourites directory, and onShown to fill the form.
     */
    public FavouriteForm() {
        adOffset = 0;
        backThread = null;
        nowPlayingIndex = -1;

        // A non-breaking space is used so the command has a label that shows nothing visible.
        spacerCommand = new Command("\u00a0", Command.OK, 0);

        String title = Texts.get(27);
        // savedTitle follows the visible title. In a sub folder both are replaced below with the
        // folder name.
        RadioControl.savedTitle = title;
        setTitle(title);

        // Back command
        backCommand = new Command(Texts.get(0), Command.BACK, 0);

        // Home command
        homeCommand = new Command(Texts.get(83), Texts.get(50), Command.SCREEN, 1);

        // Play command
        playCommand = new Command(Texts.get(11), Command.OK, 1);

        // Select preset command
        detailCommand = new Command(Texts.get(55), Command.ITEM, 0);

        // Move to folder command
        moveToFolderCommand = new Command(Texts.get(48), Command.ITEM, 1);

        // Delete station command
        deleteStationCommand = new Command(Texts.get(56), Command.ITEM, 2);

        // Rename folder command
        renameCommand = new Command(Texts.get(53), Command.ITEM, 0);
        // Delete folder command
        deleteFolderCommand = new Command(Texts.get(41), Command.ITEM, 1);

        // Add folder command
        addFolderCommand = new Command(Texts.get(49), Command.SCREEN, 0);

        // Settings command
        settingsCommand = new Command(Texts.get(12), Command.SCREEN, 1);

        // Ok command
        okCommand = new Command(Texts.get(7), Command.OK, 0);

        // Cancel command
        cancelCommand = new Command(Texts.get(1), Command.CANCEL, 0);

        folderItems = new Vector();
        stationItems = new Vector();
        presets = new Vector();

        addCommand(backCommand);

        // At root the user can add folders. Inside a sub folder only Home is offered, since
        // update() skips directories there and folders do not nest.
        if (!RadioControl.inSubFolder) {
            addCommand(addFolderCommand);
        } else {
            addCommand(homeCommand);
            RadioControl.savedTitle = RadioControl.subFolderName;
            setTitle(RadioControl.subFolderName);
        }

        addCommand(settingsCommand);

        setCommandListener(this);

        // If either image fails to load, the icon field stays null and items are built with a null
        // icon.
        try {
            stationIcon = Image.createImage("/icons/station_icon.png");
            folderIcon = Image.createImage("/icons/dir.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method loads and initializes the entire list.
     */
    public final void update() {
        // Clearing the flag lets the listing run. If DataCache.stopped is set while entries are
        // read, update() returns early with partly filled vectors and skips updateNowPlayingIndex.
        DataCache.stopped = false;
        FileConnection fc = null;

        // Cleared again when Back leaves the root list or Home is chosen.
        RadioControl.isLocked = true;

        FavouriteForm sf = this;

        LogWriter.logMessage("try to get ad. ");

        try {
            Vector list = null;
            // The ad is fetched only when reloadTypeAd is set. Otherwise the AdInfo cached in
            // RadioControl.typeAd from an earlier fetch is reused, and only the first element of
            // the fetched list is taken.
            if (RadioControl.reloadTypeAd) {
                list = DataCache.loadAd(RadioControl.adUrl);
                if (null != list) {
                    if (list.size() > 0) {
                        LogWriter.logMessage("got an ad.");
                        RadioControl.typeAd = (AdInfo) list.firstElement();
                    }
                }
            }
            if (null != RadioControl.typeAd) {
                sf.adItem = new AdItem(sf, sf.getWidth());

                sf.adCommand = new Command(Texts.get(51), Command.OK, 0);

                // Without pointer events the ad is opened through its default command. With
                // pointer events, taps arrive through onItemSelected instead.
                if (!RadioControl.hasPointerEvents) {
                    sf.adItem.setDefaultCommand(sf.adCommand);
                    sf.adItem.setItemCommandListener(sf);
                }

                // The ad is appended and counted in adOffset only when loadAd reports success.
                // reloadTypeAd is cleared either way, so a failed load is not retried on the next
                // update.
                if (sf.adItem.loadAd(RadioControl.typeAd, RadioConfig.adImageTypeDir, RadioControl.reloadTypeAd)) {
                    sf.append(sf.adItem);
                    sf.adOffset = 1;
                } else {
                    sf.adOffset = 0;
                }
                RadioControl.reloadTypeAd = false;
            } else {
                sf.adOffset = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogWriter.logMessage("setup ad error:" + ex.getMessage());
        }

        LogWriter.logMessage("setup ad finished.");

        if (RadioControl.updateCheckDue) {
            new MainScreen();
            MainScreen.checkForUpdate();
        }

        // A null enumeration (folder missing or not listable) leaves all three vectors empty.
        Enumeration enu = listFavouriteFiles();

        DataInputStream dis = null;

        if (null != enu) {
            while (enu.hasMoreElements()) {
                // Checked before each entry, so a stop request takes effect between files.
                if (DataCache.stopped) {
                    return;
                }
                String menber = (String) enu.nextElement();
                LogWriter.logMessage("menber name = " + menber);
                try {
                    // Entry names are relative to favouriteFolderPath, and directory names end
                    // with '/'.
                    fc = (FileConnection) Connector.open(
                            RadioControl.favouriteFolderPath + menber);
                    if (fc.exists()) {
                        if (fc.isDirectory()) {
                            // Inside a sub folder, nested directories are skipped. The continue
                            // still passes through the finally below, which finds fc already null.
                            if (RadioControl.inSubFolder) {
                                fc.close();
                                fc = null;
                                continue;
                            }
                            addFolderItem(fc);
                        } else {
                            Vector presetSet = null;

                            FileConnection sfc = fc;
                            FavouriteForm f = this;

                            // Decides whether stations get the move-to-folder command. No folder
                            // means nowhere to move.
                            boolean bFolder = RadioControl.hasFavouriteFolders();

                            try {
                                dis = sfc.openDataInputStream();
                                // Each favourite file holds one writeUTF string of station XML.
                                String xmllText = dis.readUTF();

                                dis.close();
                                dis = null;

                                try {
                                    presetSet = XmlParser.parseStations(xmllText);
                                } catch (SAXException ex) {
                                    String msg = ex.getMessage();
                                    LogWriter.logMessage("favourite setup sax exception root" + msg);

                                    // A file whose XML fails to parse is deleted, unless the
                                    // exception message is exactly "sParse". In both cases
                                    // presetSet stays null and no item is added.
                                    if (!msg.equals("sParse")) {
                                        sfc.delete();
                                    }
                                }
                            } catch (EOFException eofe) {
                                try {
                                    sfc.delete();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                continue;
                            } catch (Exception ex) {
                                LogWriter.logError("favourite read failed: " + menber + " " + ex);
                                continue;
                            } finally {
                                if (dis != null) {
                                    try {
                                        dis.close();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            LogWriter.logMessage("favourite setup presetSet:" + presetSet);

                            // Only the first preset of the parsed set is used. The item label is
                            // its getUrl() value and the sub label is its description.
                            if (null != presetSet && !presetSet.isEmpty()) {
                                ChannelInfo preset = (ChannelInfo) presetSet.elementAt(0);

                                String presetName = preset.getUrl();

                                LogWriter.logMessage("favourite setup presetSet name:" + presetName);

                                String desc = preset.getDescription();

                                ChannelItem station = new ChannelItem(f, f.getWidth());
                                station.setContent(presetName, desc, f.stationIcon);

                                station.setItemCommandListener(f);

                                if (!RadioControl.hasPointerEvents) {
                                    station.setDefaultCommand(f.playCommand);
                                }

                                station.addCommand(f.detailCommand);

                                String name = preset.getName();

                                // Stations are matched to the playing one by getName(), which is
                                // also the file name. The playing item is shown pressed and loses
                                // delete and move, so the file being played cannot be removed from
                                // this list.
                                if (RadioControl.isPlaying
                                        && name.equals(RadioControl.currentStation.getName())) {
                                    station.setPressed(true);
                                } else {
                                    station.addCommand(f.deleteStationCommand);
                                }

                                if (bFolder && !station.isPressed()) {
                                    station.addCommand(f.moveToFolderCommand);
                                }

                                // Both vectors grow together, keeping presets.elementAt(k) matched
                                // to stationItems.elementAt(k).
                                f.stationItems.addElement(station);
                                f.presets.addElement(preset);
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogWriter.logError("favourite open file failed");
                    ex.printStackTrace();
                } finally {
                    if (fc != null) {
                        try {
                            fc.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        fc = null;
                    }
                }
            }
        }
        // Records which item update() marked as pressed, so updateItemCommands can later restore
        // its commands.
        updateNowPlayingIndex();
    }

    /**
     * This method lists the files in the favourites folder.
     * The list includes files and sub folders.
     * @return the folder entries, or null if the folder can't be listed
     */
    private static Enumeration listFavouriteFiles() {
        FileConnection fc = null;
        Enumeration enu = null;
        try {
            fc = (FileConnection) Connector.open(RadioControl.favouriteFolderPath);
            LogWriter.logMessage("fc.getURL()= " + fc.getURL());

            // A missing folder yields null rather than an empty enumeration. Any exception also
            // yields null.
            if (fc.exists()) {
                LogWriter.logMessage("favourite path = " + fc.getURL());
                enu = fc.list();
            }
        } catch (Exception ex) {
            LogWriter.logError("favourite open file failed");
            ex.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        LogWriter.logMessage("Control.dirPath = " + RadioControl.favouriteFolderPath);
        return enu;
    }

    /**
     * This method adds a folder item to the list.
     * @param fc    the folder file connection.
     */
    private void addFolderItem(FileConnection fc) {
        FileConnection ffc = fc;
        Enumeration subEnum;
        // Directory names end with '/', which is cut off. For example, "Rock/" becomes "Rock".
        String dirName = ffc.getName();

        int length = dirName.length();
        dirName = dirName.substring(0, length - 1);
        try {
            // If the folder cannot be listed, it is left out of the list altogether.
            subEnum = ffc.list();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        int i = 0;
        boolean contains = false;

        ChannelItem listItem = new ChannelItem(this, getWidth());
        listItem.setContent(dirName, null, folderIcon);

        listItem.setItemCommandListener(this);

        if (!RadioControl.hasPointerEvents) {
            listItem.setDefaultCommand(playCommand);
        }

        // Counts every entry in the folder and notes whether one has the playing station's name.
        if (null != subEnum) {
            while (subEnum.hasMoreElements()) {
                if (DataCache.stopped) {
                    // Returning here drops this folder item, as update() then stops too.
                    return;
                }
                String tmpName = (String) subEnum.nextElement();
                if (RadioControl.isPlaying
                        && tmpName.equals(RadioControl.currentStation.getName())) {
                    contains = true;
                }
                i++;
            }
        }

        // The count is written as "[n]", for example "[3]". updateFolderCount parses this form
        // back.
        listItem.setSubLabel("[" + i + "]");

        // A folder holding the playing station is shown pressed and gets neither delete nor
        // rename, so its files stay in place during playback.
        if (!contains) {
            listItem.addCommand(deleteFolderCommand);
            listItem.addCommand(renameCommand);
        } else {
            listItem.setPressed(true);
        }

        folderItems.addElement(listItem);
    }

    public final void commandAction(Command command, Item item) {
        // The ad item is in neither vector, so its command is handled before the index lookup.
        if (command == adCommand) {
            if (null != adItem) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
            }
            return;
        }
        Item selectedItem = item;
        FavouriteForm f = this;
        int index = -1;

        int folderSize = f.folderItems.size();
        int fileSize = f.stationItems.size();

        // Items are found by identity. A folder at vector position i gets combined index i, and a
        // station at position j gets folderSize + j.
        for (int i = 0; i < folderSize; i++) {
            ChannelItem tmpItem = (ChannelItem) f.folderItems.elementAt(i);
            if (selectedItem == tmpItem) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < fileSize; i++) {
            if (selectedItem == f.stationItems.elementAt(i)) {
                index = folderSize + i;
                break;
            }
        }

        selectedIndex = index;

        // Items that are in neither vector are ignored.
        if (-1 == selectedIndex) {
            return;
        }

        // Stores the position for the current level, so onShown can put focus back on this item
        // after a rebuild.
        if (RadioControl.inSubFolder) {
            RadioControl.subFolderIndex = selectedIndex;
        } else {
            RadioControl.rootFolderIndex = selectedIndex;
        }

        if (command == playCommand) {
            // A folder was chosen, so its contents open in a SubDirChangeTask. subFolderIndex is
            // reset so the sub list starts at its first item, and the thread field blocks a second
            // open while one runs.
            if (selectedIndex < folderItems.size()) {
                RadioControl.subFolderIndex = 0;

                FavouriteForm subForm = this;
                if (null == subForm.openFolderThread) {
                    RadioControl.notifierHolder.showBusy(Texts.get(90));
                    subForm.openFolderThread = new Thread(new SubDirChangeTask(subForm));
                    subForm.openFolderThread.start();
                }

                return;
            }

            LogWriter.logMessage("play start nowplaying index =" + nowPlayingIndex);
            // Choosing the station that is already playing stops it instead of restarting it.
            if (selectedIndex == nowPlayingIndex) {
                RadioControl.stopPlaying(null);
                return;
            }

            // Gives back the delete and move commands withheld from the previously playing item
            // before another station takes its place.
            updateItemCommands();

            // Set before showChoice, so onConfirm takes the play branch. The question is asked
            // only when askDataCost is set and RadioControl.isGprs() reports true.
            playPending = true;
            if (RadioControl.askDataCost
                    && RadioControl.isGprs()) {
                RadioControl.notifierHolder.showChoice(Texts.get(76), this);
            } else {
                startPlayback();
            }
        } else if (command == renameCommand) {
            renameMode = true;
            showNameTextBox();
        } else if (command == deleteFolderCommand) {
            // deleteFolderMode true with playPending false sends a confirmed answer to the folder
            // branch of onConfirm.
            deleteFolderMode = true;
            playPending = false;
            RadioControl.notifierHolder.showChoice(Texts.get(75), this);
            playPending = false;
        } else if (command == deleteStationCommand) {
            // Both flags false make a confirmed answer fall through to deleteStation.
            deleteFolderMode = false;
            playPending = false;
            RadioControl.notifierHolder.showChoice(Texts.get(74), this);
        } else if (command == moveToFolderCommand) {
            LogWriter.logMessage("moveToFolder presetVector size = " + presets.size());
            LogWriter.logMessage("moveToFolder fileVector size = " + stationItems.size());
            LogWriter.logMessage("moveToFolder selectedIndex = " + selectedIndex);
            LogWriter.logMessage("moveToFolder folderSize = " + folderItems.size());

            // Station position equals combined index minus folder count. For example, with 2
            // folders, selectedIndex 4 gives presets element 2.
            ChannelInfo preset = (ChannelInfo) presets.elementAt(selectedIndex - folderItems.size());

            // The file name is kept in RadioControl for the move screen; readSelectedPreset reads
            // that file back.
            RadioControl.moveFileName = preset.getName();
            LogWriter.logMessage("move file name = " + RadioControl.moveFileName);
            if (RadioControl.inSubFolder) {
                RadioControl.subFolderIndex = selectedIndex;
            } else {
                RadioControl.rootFolderIndex = selectedIndex;
            }
            visible = true;
            RadioControl.showScreen(7);
        } else if (command == detailCommand) {
            FavouriteForm subForm = this;

            // Uses the same index translation as the move command before handing the preset to the
            // detail screen.
            ChannelInfo preset = (ChannelInfo) subForm.presets.elementAt(subForm.selectedIndex - subForm.folderItems.size());
            if (null != preset) {
                RadioControl.detailFromList = false;
                RadioControl.presetCandidate = preset;
                RadioControl.showScreen(4);
            }
        }
    }

    /**
     * This method handles general commands like back and OK.
     * @param command       the command.
     * @param displayable   the current screen.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Leaving a sub folder resets the path to the root directory and rebuilds in a
            // ResetToRootTask. The backThread guard ignores further Back presses until the task
            // clears it.
            if (RadioControl.inSubFolder) {
                if (backThread == null) {
                    RadioControl.inSubFolder = false;
                    LogWriter.logMessage("subDir back");
                    RadioControl.favouriteFolderPath = RadioConfig.directories[3];
                    Clock.showWaitNote();
                    backThread = new Thread(new ResetToRootTask(this));
                    backThread.start();
                }
                return;
            } else {
                // Leaving the root list releases the lock taken in update().
                RadioControl.isLocked = false;
                RadioControl.showScreen(0);
            }
        } else if (command == addFolderCommand) {
            visible = true;
            renameMode = false;
            showNameTextBox();
        } else if (command == okCommand) {
            // OK does nothing without a text box, and nothing while the return-to-root task is
            // still running.
            if (nameTextBox != null) {
                if (backThread != null) {
                    return;
                }
                String name = nameTextBox.getString();
                if (!renameMode) {
                    addNewFolder(name);
                } else {
                    renameFolder(name);
                }
            }
        } else if (command == cancelCommand) {
            // Dropping the box means the next showNameTextBox starts fresh, including a new
            // prefill for rename.
            nameTextBox = null;
            RadioControl.currentForm = this;
            RadioControl.display.setCurrent(this);
        } else if (command == settingsCommand) {
            RadioControl.showScreen(10);
        } else if (command == homeCommand) {
            // Clears the sub folder state like Back does, but goes straight to screen 0 without
            // rebuilding the root list.
            RadioControl.inSubFolder = false;
            RadioControl.isLocked = false;
            RadioControl.subFolderName = null;
            RadioControl.favouriteFolderPath = RadioConfig.directories[3];
            RadioControl.showScreen(0);
        }
    }

    /**
     * This method displays the name textbox.
     */
    private void showNameTextBox() {
        if (nameTextBox == null) {
            // At most 50 characters, with constraint value 0.
            nameTextBox = new TextBox(Texts.get(73), "", 50, 0);
            nameTextBox.setCommandListener(this);
            nameTextBox.addCommand(okCommand);
            nameTextBox.addCommand(cancelCommand);

            // Rename prefills the current label of the selected item. Because an existing box is
            // reused, the prefill happens only when the box is first built.
            if (renameMode) {
                ChannelItem cur = getItem(selectedIndex);
                String title = cur.getLabel();
                nameTextBox.insert(title, 0);
            }
        }
        RadioControl.display.setCurrent(nameTextBox);
        RadioControl.currentForm = nameTextBox;
    }

    /**
     * This method adds a new folder.
     * @param dirName   the new folder name.
     */
    private void addNewFolder(String dirName) {
        LogWriter.logMessage("addNewFolder():" + RadioConfig.directories[3] + dirName);
        // Names are trimmed. An empty result, or one containing '/' or '+', is rejected with a
        // warning.
        String folderName = dirName.trim();
        if (0 == folderName.length()
                || hasPathSeparator(folderName)) {
            RadioControl.notifierHolder.showWarning(Texts.get(17));
            return;
        }

        // Duplicate check across all folder items ignoring case. For combined indices below
        // folderItems.size(), getItem returns folder items.
        final int size = folderItems.size();
        for (int i = 0; i < size; i++) {
            ChannelItem tmpItem = getItem(i);
            String title = tmpItem.getLabel();
            if (title.toLowerCase().equals(folderName.toLowerCase())) {
                RadioControl.notifierHolder.showWarning(Texts.get(58));
                return;
            }
        }

        FileConnection fc = null;
        try {
            // New folders are always made under the root directory, matching Add Folder being
            // offered only at root. A folder that already exists is not an error.
            fc = (FileConnection) Connector.open(
                    RadioConfig.directories[3] + folderName + "/");
            if (!fc.exists()) {
                fc.mkdir();
            }
        } catch (Exception ex) {
            RadioControl.notifierHolder.showWarning(Texts.get(17));
            ex.printStackTrace();
            return;
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        fc = null;
        try {
            // Lists the root again and counts only directory entries (names ending in '/'), in
            // listing order, to find the new folder's position. For example, "A/", a station file,
            // then "B/" gives position 1 for B. If no entry matches, selectedIndex keeps its
            // previous value.
            fc = (FileConnection) Connector.open(RadioConfig.directories[3]);
            if (fc.exists()) {
                Enumeration subEnum = fc.list();
                if (null != subEnum) {
                    int i = -1;
                    while (subEnum.hasMoreElements()) {
                        String tmpName = (String) subEnum.nextElement();
                        if (tmpName.endsWith("/")) {
                            i++;
                            String tmp = tmpName.substring(
                                    0, tmpName.length() - 1);

                            if (tmp.equals(folderName)) {
                                selectedIndex = i;
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        ChannelItem listItem = new ChannelItem(this, getWidth());
        listItem.setContent(folderName, "[0]", folderIcon);

        listItem.setItemCommandListener(this);

        if (!RadioControl.hasPointerEvents) {
            listItem.setDefaultCommand(playCommand);
        }

        listItem.addCommand(deleteFolderCommand);
        listItem.addCommand(renameCommand);

        // Inserts at the same combined position that update() would give, shifted by adOffset in
        // the form, so form and vector stay in step.
        insert(selectedIndex + adOffset, listItem);
        folderItems.insertElementAt(listItem, selectedIndex);

        RadioControl.rootFolderIndex = selectedIndex;

        // The first folder was just created, so stations that were not offered move-to-folder gain
        // it, except the playing one.
        if (folderItems.size() == 1) {
            for (int i = 0, st = stationItems.size(); i < st; i++) {
                ChannelItem favouriteItem = (ChannelItem) stationItems.elementAt(i);
                if (!favouriteItem.isPressed()) {
                    favouriteItem.addCommand(moveToFolderCommand);
                }
            }
        }

        nameTextBox = null;
        RadioControl.currentForm = this;
        RadioControl.display.setCurrent(this);

        updateNowPlayingIndex();
        // onShown rebuilds the form from the vectors and puts focus on rootFolderIndex, which now
        // points at the new folder.
        reload();
    }

    /**
     * This method renames an existing folder.
     * @param newName   the new folder name.
     */
    private void renameFolder(String newName) {
        String folderName = newName.trim();
        if (0 == folderName.length()
                || hasPathSeparator(folderName)) {
            RadioControl.notifierHolder.showWarning(Texts.get(17));
            return;
        }

        // The check includes the folder being renamed, so renaming to the same name or only
        // changing its case is rejected.
        int size = folderItems.size();
        for (int i = 0; i < size; i++) {
            ChannelItem tmpItem = getItem(i);
            String title = tmpItem.getLabel();
            if (title.toLowerCase().equals(folderName.toLowerCase())) {
                RadioControl.notifierHolder.showWarning(Texts.get(58));
                return;
            }
        }

        ChannelItem listItem = getItem(selectedIndex);
        String oldName = listItem.getLabel();

        FileConnection fc = null;
        try {
            // The path is the root directory plus the label, without the trailing '/'.
            fc = (FileConnection) Connector.open(
                    RadioConfig.directories[3] + oldName);
            if (fc.exists()) {
                fc.rename(folderName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogWriter.logMessage("rename failed");
            RadioControl.notifierHolder.showWarning(Texts.get(17));
            return;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The label changes even when the folder no longer existed and no rename took place.
        listItem.setLabel(folderName);

        nameTextBox = null;
        RadioControl.currentForm = this;
        RadioControl.display.setCurrent(this);
    }

    /**
     * Turns a combined index into an item. For example, with 3 folders, index 5 gives stationItems
     * element 2. Form positions differ from these indices by adOffset, and an index past both
     * vectors throws from Vector.
     */
    private ChannelItem getItem(int index) {
        LogWriter.logMessage("set cur index = " + index);
        ChannelItem listItem;

        if (index < folderItems.size()) {
            listItem = (ChannelItem) folderItems.elementAt(index);
        } else {
            listItem = (ChannelItem) stationItems.elementAt(
                    index - folderItems.size());
        }
        return listItem;
    }

    private void startPlayback() {
        // The busy note is shown before the guard, then at most one play task runs at a time.
        RadioControl.notifierHolder.showBusy(Texts.get(90));
        if (null != playThread) {
            LogWriter.logMessage("FavouteForm.java playThread is busy...");
            return;
        }
        DataCache.stopped = false;
        // Clears the current station and every pressed state before the task starts, so the list
        // shows nothing playing while it loads.
        RadioControl.currentStation = null;
        updatePlayingState();
        // Records which folder the played list came from; null means root. deleteStation and
        // folder delete compare against it.
        RadioControl.favouriteFolderName = RadioControl.subFolderName;
        playThread = new Thread(new FavouritePlayTask(this));
        playThread.start();
    }

    /**
     * Called when a confirmation message has been answered.
     * @param confirmed whether the user confirmed
     */
    public final void onConfirm(boolean confirmed) {
        if (confirmed) {
            // Branches are tried in order: pending play, then folder delete, then station delete.
            if (playPending) {
                RadioControl.askDataCost = false;
                startPlayback();
            } else if (deleteFolderMode) {
                // A JSR-75 FileConnection cannot delete a non-empty directory, so each entry is
                // deleted first.
                RadioControl.notifierHolder.showBusy(Texts.get(89));
                FavouriteForm sf = this;
                ChannelItem cur = sf.getItem(sf.selectedIndex);
                String dirName = cur.getLabel();
                FileConnection fc = null;
                FileConnection sfc = null;
                boolean deleted = false;
                try {
                    fc = (FileConnection) Connector.open(
                            RadioConfig.directories[3] + dirName);
                    if (fc.exists()) {
                        Enumeration enu = fc.list();
                        while (enu.hasMoreElements()) {
                            // Failures on single entries are ignored. If any entry remains,
                            // fc.delete() throws and the IOException handler shows the failure.
                            try {
                                sfc = (FileConnection) Connector.open(
                                        fc.getURL() + enu.nextElement());
                                if (sfc.exists()) {
                                    sfc.delete();
                                }
                                sfc.close();
                                sfc = null;
                            } catch (Exception ex) {
                                if (sfc != null) {
                                    sfc.close();
                                    sfc = null;
                                }
                            } finally {
                                if (null != sfc) {
                                    sfc.close();
                                }
                            }
                        }

                        fc.delete();
                        LogWriter.logMessage("delete folder selectedIndex = " + sf.selectedIndex);
                        // Removes the folder from the vector at its combined index and from the
                        // form at that index plus adOffset.
                        sf.folderItems.removeElementAt(sf.selectedIndex);
                        sf.delete(sf.selectedIndex + sf.adOffset);

                        RadioControl.favouritesFull = Clock.isFavouritesFull();

                        // If the deleted folder was the source of the playing list, that list is
                        // cleared.
                        if (RadioControl.playingFromFavourite
                                && dirName.equals(RadioControl.favouriteFolderName)) {
                            RadioControl.updateFavouriteList(null, 0);
                        }
                    }
                    // Set whenever no IOException occurred, including when the folder was already
                    // gone, so the list is then rebuilt.
                    deleted = true;
                } catch (IOException ex) {
                    RadioControl.notifierHolder.restoreDisplay();
                    RadioControl.notifierHolder.showMessage("delete failed");
                } finally {
                    if (fc != null) {
                        try {
                            fc.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (deleted) {
                    // With the last folder gone there is nowhere to move stations, so every
                    // station loses move-to-folder.
                    if (sf.folderItems.size() <= 0) {
                        for (int i = 0, st = sf.stationItems.size(); i < st; i++) {
                            ChannelItem favouriteItem = (ChannelItem) sf.stationItems.elementAt(i);
                            favouriteItem.removeCommand(sf.moveToFolderCommand);
                        }
                    }
                    RadioControl.rootFolderIndex = sf.selectedIndex;
                    RadioControl.notifierHolder.restoreDisplay();
                    sf.updateNowPlayingIndex();
                    sf.reload();
                }
                if (DataCache.stopped) {
                    RadioControl.notifierHolder.restoreDisplay();
                    return;
                }
            } else {
                deleteStation();
            }
        }
    }

    /**
     * Delete current Station.
     */
    public final void deleteStation() {
        LogWriter.logMessage("deleteStation...");
        // Station position equals combined index minus folder count, the same translation used by
        // the move and detail commands.
        int i = selectedIndex - folderItems.size();
        ChannelInfo preset = (ChannelInfo) presets.elementAt(i);
        String presetName = preset.getName();

        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(
                    RadioControl.favouriteFolderPath + presetName);
            LogWriter.logMessage(RadioControl.favouriteFolderPath
                    + presetName);
            // Only an existing file is deleted and removed from both vectors and the form. A
            // missing file leaves the lists as they were, but the index is stored and the list is
            // rebuilt anyway.
            if (fc.exists()) {
                fc.delete();
                presets.removeElementAt(i);
                stationItems.removeElementAt(i);
                delete(selectedIndex + adOffset);

                RadioControl.favouritesFull = Clock.isFavouritesFull();

                // Taken after the removal, so it is the playing station's position in the
                // shortened list, or 0 when not found.
                int nOffset = findCurrentPresetIndex();

                // Acts only when the playing list came from this same folder: both names null
                // means both are root, or the two folder names are equal.
                if (RadioControl.playingFromFavourite
                        && ((RadioControl.favouriteFolderName == null
                        && RadioControl.subFolderName == null)
                        || (RadioControl.favouriteFolderName != null
                        && RadioControl.favouriteFolderName.equals(RadioControl.subFolderName)))) {
                    LogWriter.logMessage("delete preset......");
                    // Deleting the playing station clears the playing list. Otherwise the list is
                    // replaced by the updated presets, keeping the playing position from nOffset.
                    if (preset.getName().equals(RadioControl.currentStation.getName())) {
                        RadioControl.updateFavouriteList(null, 0);
                    } else {
                        RadioControl.updateFavouriteList(presets, nOffset);
                    }
                }
            }
        } catch (IOException ex) {
            // On failure the method returns before the indices are stored and before reload.
            RadioControl.notifierHolder.restoreDisplay();
            RadioControl.notifierHolder.showMessage("delete failed");
            return;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        LogWriter.logMessage("selectedIndex = " + selectedIndex);
        if (RadioControl.inSubFolder) {
            RadioControl.subFolderIndex = selectedIndex;
        } else {
            RadioControl.rootFolderIndex = selectedIndex;
        }
        updateNowPlayingIndex();
        reload();
    }

    /**
     * Reads the file named by moveFileName in the current favourites path and returns its UTF
     * string. Returns null if opening or reading fails.
     */
    public static String readSelectedPreset() {
        FileConnection fc = null;
        DataInputStream dis = null;
        String xmllText = null;
        try {
            fc = (FileConnection) Connector.open(
                    RadioControl.favouriteFolderPath + RadioControl.moveFileName);
            dis = fc.openDataInputStream();
            xmllText = dis.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return xmllText;
    }

    /**
     * Finds the first folder whose label equals folderName and adds one to its "[n]" count. For
     * example, "[3]" becomes "[4]". A null name does nothing.
     */
    public final void updateFolderCount(String folderName) {
        if (null == folderName) {
            return;
        }
        for (int i = 0; i < folderItems.size(); i++) {
            ChannelItem listItem = getItem(i);
            String title = listItem.getLabel();

            int length = title.length();

            String tmpTitle = title.substring(0, length);
            LogWriter.logMessage("listItem title = " + tmpTitle);
            if (folderName.equals(tmpTitle)) {
                String count = listItem.getSubLabel();
                // Parses the digits between the brackets that addFolderItem and addNewFolder
                // write.
                int total = Integer.parseInt(count.substring(
                        1, count.length() - 1));
                total += 1;
                listItem.setSubLabel("[" + total + "]");
                break;
            }
        }
    }

    /**
     * Clears the pressed state item by item, then marks the first station whose name matches the
     * playing station and stops there. Folder items are cleared but never marked here.
     */
    public final void updatePlayingState() {
        for (int i = 0, st = folderItems.size() + stationItems.size(); i < st; i++) {
            LogWriter.logMessage("FavouriteList:Check playing");
            ChannelItem listItem = getItem(i);
            listItem.setPressed(false);
            if (i < folderItems.size()) {
                continue;
            }
            ChannelInfo preset = (ChannelInfo) presets.elementAt(
                    i - folderItems.size());
            if (RadioControl.isPlaying && RadioControl.currentStation != null
                    && RadioControl.currentStation.getName().equals(preset.getName())) {
                listItem.setPressed(true);
                break;
            }
        }
    }

    /**
     * This checks to see if the item name contains '/' or '+'.
     * @param name  the item name.
     * @return true if such a character is found
     */
    private static boolean hasPathSeparator(String name) {
        // Callers pass trimmed non-null names. A null name counts as having no separator.
        if (null == name) {
            return false;
        }

        char ch;
        for (int i = 0, st = name.length(); i < st; i++) {
            ch = name.charAt(i);
            if ((ch == '+') || (ch == '/')) {
                return true;
            }
        }
        return false;
    }

    public final void onShown() {
        // Rebuilds the form from the vectors in the order adItem, folders, stations. This is the
        // same layout the combined index and adOffset assume.
        deleteAll();

        if (null != adItem) {
            append(adItem);
        }

        int fSize = folderItems.size();
        for (int i = 0; i < fSize; i++) {
            append((Item) folderItems.elementAt(i));
        }

        int pSize = stationItems.size();
        for (int i = 0; i < pSize; i++) {
            append((Item) stationItems.elementAt(i));
        }

        LogWriter.logMessage("set cur...");
        LogWriter.logMessage("Control.indexOfCurFavourteSub = "
                + RadioControl.subFolderIndex);
        LogWriter.logMessage("Control.indexOfCurFavourteRoot = "
                + RadioControl.rootFolderIndex);

        final int size = fSize + pSize;

        if (RadioControl.inSubFolder) {
            if (0 != size) {
                // A saved position past the end is clamped to the last item. For example, with 4
                // items a saved 6 becomes 3.
                if (RadioControl.subFolderIndex > size - 1) {
                    RadioControl.subFolderIndex = size - 1;
                }
                RadioControl.display.setCurrentItem(
                        getItem(RadioControl.subFolderIndex));
            }
        } else {
            LogWriter.logMessage("set cur at root...");

            if (0 != size) {
                if (RadioControl.rootFolderIndex > size - 1) {
                    RadioControl.rootFolderIndex = size - 1;
                }
                RadioControl.display.setCurrentItem(getItem(RadioControl.rootFolderIndex));
            }
        }

        // The update question is shown once, as the flag is cleared right after.
        if (RadioControl.updateAvailable) {
            RadioControl.notifierHolder.showChoice(Texts.get(77), new MainScreen());
            RadioControl.updateAvailable = false;
        }

        // Devices with pointer events always get the spacer. Others keep it only while the form is
        // empty; removing first keeps it from being listed twice.
        if (RadioControl.hasPointerEvents) {
            addCommand(spacerCommand);
        } else {
            if (0 == size()) {
                removeCommand(spacerCommand);
                addCommand(spacerCommand);
            } else {
                removeCommand(spacerCommand);
            }
        }
    }

    /**
     * Returns the position of the first preset named like the playing station. It returns 0 when
     * none matches or nothing is playing, which looks the same as a match at 0.
     */
    private int findCurrentPresetIndex() {
        int ret = 0;
        int size = presets.size();
        for (int i = 0; i < size; i++) {
            ChannelInfo item = (ChannelInfo) presets.elementAt(i);
            if (RadioControl.currentStation != null && item.getName().equals(
                    RadioControl.currentStation.getName())) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Gives the item at nowPlayingIndex back the commands that update() or addFolderItem withheld
     * while it was pressed, then forgets the index. MIDP ignores adding a command an item already
     * has.
     */
    public final void updateItemCommands() {
        LogWriter.logMessage("check and update favourite command...");
        LogWriter.logError("nowPlayingindex = " + nowPlayingIndex);
        if (nowPlayingIndex == -1) {
            return;
        }
        ChannelItem item = getItem(nowPlayingIndex);
        // Folder items get delete and rename back. Station items get delete, and move-to-folder
        // only while folders exist.
        if (nowPlayingIndex < folderItems.size()) {
            item.addCommand(deleteFolderCommand);
            item.addCommand(renameCommand);
        } else {
            item.addCommand(deleteStationCommand);
            if (RadioControl.hasFavouriteFolders()) {
                item.addCommand(moveToFolderCommand);
            }
        }
        nowPlayingIndex = -1;
    }

    /**
     * Scans every item and keeps the last pressed one's combined index. When nothing is playing or
     * nothing is pressed, the old value stays as it was.
     */
    public final void updateNowPlayingIndex() {
        LogWriter.logMessage("old nowPlayingindex = " + nowPlayingIndex);
        if (RadioControl.isPlaying) {
            LogWriter.logMessage("dirVector size = " + folderItems.size());
            for (int i = 0, st = folderItems.size() + stationItems.size(); i < st; i++) {
                ChannelItem item = getItem(i);
                if (item.isPressed()) {
                    nowPlayingIndex = i;
                    LogWriter.logMessage("new nowPlayingindex = " + nowPlayingIndex);
                }
            }
        }
    }

    /**
     * Touch entry point. Ad taps open the ad target, and any other item is treated as the play
     * command, which opens folders and plays stations.
     */
    public final void onItemSelected(CustomItem item) {
        LogWriter.logMessage("touch action...");
        if (item == adItem) {
            LogWriter.logMessage("touch action ad item...");
            if (null != adItem) {
                RadioControl.sendPlatformRequest(adItem.getTargetUrl());
            }
        } else {
            LogWriter.logMessage("touch action station item...");
            commandAction(playCommand, item);
        }
    }

    /**
     * Used after add, delete and rename to redraw the form from the vectors.
     */
    public final void reload() {
        visible = true;
        onShown();
    }

    /**
     * These static helpers give the task classes access to private state. Each clear helper nulls
     * its thread field and returns null, so the caller can assign the result.
     */
    static Thread clearBackThread(FavouriteForm f, Thread t) {
        f.backThread = null;
        return null;
    }

    static int getSelectedIndex(FavouriteForm f) {
        return f.selectedIndex;
    }

    static ChannelItem itemAt(FavouriteForm f, int index) {
        return f.getItem(index);
    }

    static Thread clearOpenFolderThread(FavouriteForm f, Thread t) {
        f.openFolderThread = null;
        return null;
    }

    static Vector getFolderItems(FavouriteForm f) {
        return f.folderItems;
    }

    static Vector getPresets(FavouriteForm f) {
        return f.presets;
    }

    /**
     * Fetches the preset again by name and compares getLastUpdated(). Only when the two differ is
     * the raw XML fetched and the station file rewritten. An empty result makes firstElement
     * throw, which is caught, so the file is left as it was.
     */
    static void updatePreset(FavouriteForm f, ChannelInfo oldPreset) {
        ChannelInfo oldP = oldPreset;
        FavouriteForm fo = f;
        LogWriter.logMessage("FavouriteForm.java updatePreset(Preset oldPreset) ...");
        Vector items;
        ChannelInfo newPreset = null;
        DataOutputStream dos = null;
        FileConnection fc = null;
        String xmllText = null;

        try {
            items = DataCache.loadItems(RadioControl.presetUrl, oldP.getName());
            if (null != items) {
                newPreset = (ChannelInfo) items.firstElement();
                if (null != newPreset && !newPreset.getLastUpdated()
                        .equals(oldP.getLastUpdated())) {
                    LogWriter.logMessage("FavouriteForm.java updatePreset(Preset oldPreset) updated...");
                    // read raw xml
                    xmllText = DataCache.loadRaw(RadioControl.presetUrl, oldP.getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Nothing is written unless both the new preset and its raw XML were obtained.
        if (null == xmllText || null == newPreset) {
            LogWriter.logMessage("FavouriteForm.java updatePreset(Preset oldPreset) not updated...");
            return;
        }
        try {
            fc = (FileConnection) Connector.open(
                    RadioControl.favouriteFolderPath + oldP.getName());
            // The file is recreated only if it still exists. The form's selected item and its
            // presets entry are replaced, which assumes selectedIndex still points at this
            // station.
            if (fc.exists()) {
                fc.delete();
                fc.create();
                dos = fc.openDataOutputStream();
                dos.writeUTF(xmllText);
                dos.flush();

                ChannelItem currentItem = fo.getItem(fo.selectedIndex);
                currentItem.setLabel(newPreset.getUrl());
                currentItem.setSubLabel(newPreset.getShortDescription());
                fo.presets.setElementAt(newPreset,
                        fo.selectedIndex - fo.folderItems.size());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != dos) {
                try {
                    dos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Lets a task record the playing item's combined index, and returns that same index.
     */
    static int setNowPlayingIndex(FavouriteForm f, int index) {
        f.nowPlayingIndex = index;

        return index;
    }

    static int getNowPlayingIndex(FavouriteForm f) {
        return f.nowPlayingIndex;
    }

    static Command getDeleteFolderCommand(FavouriteForm f) {
        return f.deleteFolderCommand;
    }

    static Command getRenameCommand(FavouriteForm f) {
        return f.renameCommand;
    }

    static Command getDeleteStationCommand(FavouriteForm f) {
        return f.deleteStationCommand;
    }

    static Command getMoveToFolderCommand(FavouriteForm f) {
        return f.moveToFolderCommand;
    }

    static Thread clearPlayThread(FavouriteForm f, Thread t) {
        f.playThread = null;
        return null;
    }
}
