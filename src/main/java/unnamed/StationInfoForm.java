/*
 * Shows RadioControl.selectedSong as a form of text items. update() must be called to fill the
 * form; the constructor only builds the commands and the icon button. When isOviMusicEnabled is
 * set and the song's getOviEnabled() is non-zero, the form also gets the icon button item, plus
 * openCommand on devices without pointer events; openCommand sends the song info. The closed flag
 * makes every command ignored once back has been chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.ira.Texts;

public final class StationInfoForm extends VisibilityForm {

    private Command openCommand;

    /**
     * Labelled with a single non-breaking space and added only on devices with pointer events,
     * where openCommand is never added.
     */
    private Command spacerCommand = new Command("\u00A0", Command.OK, 0);

    private Command backCommand;

    private IconButtonItem infoItem;

    /**
     * Set when back is chosen; from then on commandAction returns at once, so a repeated back
     * cannot call showScreen(8) twice.
     */
    private boolean closed;

    public StationInfoForm() {
        String title = Texts.get(34);
        setTitle(title);
        RadioControl.savedTitle = title;
        
        backCommand = new Command(Texts.get(0), Command.BACK, 0);
        openCommand = new Command(Texts.get(81), Command.OK, 0);

        // Spans the form width with a height of 50; it is appended only in the case update()
        // checks for.
        infoItem = new IconButtonItem(this, getWidth(), 50);
        
        infoItem.setItemCommandListener(this);

        if (RadioControl.hasPointerEvents) {
            addCommand(spacerCommand);
        }
    }


    public final void update() {

        // Returns before any item, command or listener is added, so with no selected song the form
        // stays empty and has no back command.
        if (RadioControl.selectedSong == null) {
            return;
        }
        append(new StringItem("\n", RadioControl.selectedSong.getName()));
        // Each of these lines passes one song field as the single argument of a numbered text.
        append(new StringItem("\n", Texts.get(19, new String[] {RadioControl.selectedSong.getArtist()} )));
        append(new StringItem("\n", Texts.get(23, new String[] {RadioControl.selectedSong.getAlbum()} )));
        append(new StringItem("\n", Texts.get(24, new String[] {RadioControl.selectedSong.getGenre()} )));

        if (RadioControl.isOviMusicEnabled && RadioControl.selectedSong.getOviEnabled() != 0) {
            if (!RadioControl.hasPointerEvents) {                
                addCommand(openCommand);
            }
            append(infoItem);
        }
        addCommand(backCommand);
        setCommandListener(this);

    }
    /**
     * Item commands are ignored; sending happens only through the Displayable variant below.
     */
    public final void commandAction(Command cmd, Item item) {
    }
    public final void commandAction(Command cmd, Displayable disp) {
        if (closed) {
            return;
        }
        if (cmd == backCommand) {
            closed = true;            
            RadioControl.showScreen(8);
        } else if (cmd == openCommand && RadioControl.selectedSong != null) {
            RadioControl.sendSongInfo(RadioControl.selectedSong);
        }
    }
    
    public final void onShown() {
        
    }
    
    /**
     * Routes through the open command path, so a refresh resends the selected song's info unless
     * the form is closed or no song is selected.
     */
    public final void refresh() {
        commandAction(openCommand, this);
    }
}
