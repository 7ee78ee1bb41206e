package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.ira.LocalizedStrings;

public final class StationInfoForm extends VisibilityForm {

    private Command openCommand;

    private Command spacerCommand = new Command("\u00A0", Command.OK, 0);

    private Command backCommand;

    private IconButtonItem infoItem;

    private boolean closed;

    public StationInfoForm() {
        String title = LocalizedStrings.get(34);
        setTitle(title);
        RadioControl.savedTitle = title;
        
        backCommand = new Command(LocalizedStrings.get(0), Command.BACK, 0);
        openCommand = new Command(LocalizedStrings.get(81), Command.OK, 0);

        infoItem = new IconButtonItem(this, getWidth(), 50);
        
        infoItem.setItemCommandListener(this);

        if (RadioControl.hasPointerEvents) {
            addCommand(spacerCommand);
        }
    }


    public final void update() {

        if (RadioControl.lastSong == null) {
            return;
        }
        append(new StringItem("\n", RadioControl.lastSong.getTitle()));
        append(new StringItem("\n", LocalizedStrings.get(19, new String[] {RadioControl.lastSong.getArtist()} )));
        append(new StringItem("\n", LocalizedStrings.get(23, new String[] {RadioControl.lastSong.getAlbum()} )));
        append(new StringItem("\n", LocalizedStrings.get(24, new String[] {RadioControl.lastSong.getGenre()} )));

        if (RadioControl.isOviMusicEnabled && RadioControl.lastSong.getTrackId() != 0) {
            if (!RadioControl.hasPointerEvents) {                
                addCommand(openCommand);
            }
            append(infoItem);
        }
        addCommand(backCommand);
        setCommandListener(this);

    }
    public final void commandAction(Command cmd, Item item) {
    }
    public final void commandAction(Command cmd, Displayable disp) {
        if (closed) {
            return;
        }
        if (cmd == backCommand) {
            closed = true;            
            RadioControl.showScreen(8);
        } else if (cmd == openCommand && RadioControl.lastSong != null) {
            RadioControl.sendSongInfo(RadioControl.lastSong);
        }
    }
    
    public final void onShown() {
        
    }
    
    public final void refresh() {
        commandAction(openCommand, this);
    }
}
