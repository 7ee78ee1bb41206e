/*
 * Shows the details of RadioControl.presetCandidate and routes the back, player, menu and
 * add-favourite commands to other screens through RadioControl. update appends the URL,
 * description, joined genres, country and language as string items. It offers add-favourite only
 * for a channel not yet a favourite while favourites are not full. The back command reads
 * navigation flags held in RadioControl to choose its target screen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.ira.Texts;
import com.nokia.mid.appl.ira.RadioConfig;

/**
 * Container for streaming information about selected channel.
 */
public final class DetailForm extends VisibilityForm {
    private Command backCommand;
    private Command playerCommand;
    private Command addFavoriteCommand;
    /**
     * Set when back is chosen; while it is set, every command is ignored, so repeated presses
     * cannot start a second screen switch.
     */
    private boolean busy;
    private Command menuCommand;
    private Command spacerCommand;

    public DetailForm() {
        super();
        // A command labelled with a single non-breaking space, added before all the others.
        this.spacerCommand = new Command("\u00a0", Command.OK, 0);
        this.addCommand(this.spacerCommand);
        String title = Texts.get(5);
        this.setTitle(title);
        RadioControl.savedTitle = title;
        this.backCommand = new Command(Texts.get(0), Command.BACK, 0);
        this.addFavoriteCommand = new Command(Texts.get(37), Command.ITEM, 0);
        this.playerCommand = new Command(Texts.get(83), Texts.get(50), Command.SCREEN, 1);
        this.menuCommand = new Command(Texts.get(12), Command.SCREEN, 2);
        this.setCommandListener(this);
        this.addCommand(this.menuCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.playerCommand);
    }

    public final void update() {
        LogWriter.logMessage("DetailForm:setUp() Start.");
        // With no candidate the form is left unchanged.
        if(RadioControl.presetCandidate == null) {
            return;
        }

        this.append(new StringItem("\n", RadioControl.presetCandidate.getUrl()));
        this.append(new StringItem("\n", RadioControl.presetCandidate.getDescription()));
        Enumeration genres = RadioControl.presetCandidate.getGenres().elements();
        StringBuffer buffer = new StringBuffer();

        // Genre names are joined with commas and the trailing comma is removed: Jazz and Blues
        // give "Jazz,Blues", and no genres leave an empty string.
        while(genres.hasMoreElements()) {
            buffer.append(((Genre) genres.nextElement()).getName());
            buffer.append(",");
        }

        if(buffer.length() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        this.append(new StringItem("\n", Texts.get(21, new String[]{buffer.toString()})));
        this.append(new StringItem("\n", Texts.get(20, new String[]{RadioControl.presetCandidate.getCountry()})));
        this.append(new StringItem("\n", Texts.get(22, new String[]{RadioControl.presetCandidate.getLanguage()})));
        if((RadioControl.presetCandidate != null) && !RadioControl.isChannelInFavourite(RadioControl.presetCandidate.getName())) {
            if(!RadioControl.favouritesFull) {
                this.addCommand(this.addFavoriteCommand);
            }
        }

    }

    /**
     * Item commands do nothing here; form commands arrive through the Displayable overload,
     * registered in the constructor.
     */
    public final void commandAction(Command command, Item item) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(this.busy) {
            return;
        }

        // Back clears screen 4 and then picks the target in priority order: locked goes to 6,
        // opened from the player to 0, opened from the list to 3, and anything else to 11.
        if(command == this.backCommand) {
            this.busy = true;
            RadioControl.clearScreen(4);
            if(RadioControl.isLocked) {
                RadioControl.showScreen(6);
            } else if(RadioControl.detailFromPlayer) {
                RadioControl.showScreen(0);
            } else if(RadioControl.detailFromList) {
                RadioControl.showScreen(3);
            } else {
                RadioControl.showScreen(11);
            }
        } else if(command == this.addFavoriteCommand) {
            RadioControl.addFavourite(RadioControl.presetCandidate.getName());
            // Removing the command after adding keeps the same channel from being added twice from
            // this form.
            this.removeCommand(this.addFavoriteCommand);
        } else if(command == this.playerCommand) {
            // Starting the player resets the sub-folder state, unlocks, points the favourite
            // folder path at RadioConfig.directories[3] and shows screen 0.
            RadioControl.subFolderName = null;
            RadioControl.inSubFolder = false;
            RadioControl.isLocked = false;
            RadioControl.favouriteFolderPath = RadioConfig.directories[3];
            RadioControl.showScreen(0);
        } else if(command == this.menuCommand) {
            RadioControl.showScreen(10);
        }

    }

    public final void onShown() {
    }
}
