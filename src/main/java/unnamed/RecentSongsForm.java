/*
 * Shows the shared recent-song history as a form, newest track at the top, and handles its
 * commands. update builds one ChannelItem per entry of RadioControl.recentSongs, so form position
 * p is history index size - p - 1, and every item command converts between the two this way.
 * Removing a song keeps the history file, the in-memory Vector and the form items in step.
 * RadioControl.recentSongIndex stores the focused form position between visits, and updateCommands
 * offers clear and menu only while the history is non-empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

public final class RecentSongsForm extends VisibilityForm implements CustomItemListener, CommandListener, ItemCommandListener {

    private Command clearCommand;
    private Command removeSongCommand;
    private Command oviMusicCommand;
    private Command backCommand;
    private Command songInfoCommand;
    private Command menuCommand;
    private Command spacerCommand;

    public RecentSongsForm() {
        // On pointer devices a command labelled only with a non-breaking space is added, and items
        // get no default command, so taps go through onItemSelected instead.
        this.spacerCommand = new Command("\u00a0", Command.OK, 0);
        String title = Texts.get(31);
        this.setTitle(title);
        RadioControl.savedTitle = title;
        this.songInfoCommand = new Command(Texts.get(80), Command.OK, 0);
        this.oviMusicCommand = new Command(Texts.get(44), Command.ITEM, 0);
        this.removeSongCommand = new Command(Texts.get(2), Command.ITEM, 1);
        this.menuCommand = new Command(Texts.get(12), Command.SCREEN, 1);
        this.clearCommand = new Command(Texts.get(40), Command.SCREEN, 0);
        this.backCommand = new Command(Texts.get(0), Command.BACK, 0);
        if (RadioControl.hasPointerEvents) {
            this.addCommand(this.spacerCommand);
        }
        this.setCommandListener(this);
        this.addCommand(this.backCommand);
    }

    /**
     * Appends one item per history entry to whatever the form already holds, focuses the item at
     * recentSongIndex if any exist, and refreshes the screen commands; a null history Vector makes
     * it do nothing.
     */
    public final void update() {
        if (RadioControl.recentSongs == null) {
            return;
        }
        ChannelItem tvi;

        // newest song first
        int i = RadioControl.recentSongs.size();
        while (i-- > 0) {
            TrackInfo track = (TrackInfo) RadioControl.recentSongs.elementAt(i);
            tvi = new ChannelItem(this, this.getWidth());
            String name = track.getName();
            String artist = track.getArtist();
            Image w = null;
            tvi.setContent(name, artist, w);
            tvi.setItemCommandListener(this);
            if (!RadioControl.hasPointerEvents) {
                tvi.setDefaultCommand(this.songInfoCommand);
            }
            // The Ovi command needs both the global switch and the track's own music-store flag.
            if (RadioControl.isOviMusicEnabled) {
                if (track.getOviEnabled() != 0) {
                    tvi.addCommand(this.oviMusicCommand);
                }
            }

            tvi.addCommand(this.removeSongCommand);
            this.append(tvi);
        }
        LogWriter.logMessage(new StringBuffer().append("Control.recentSongSelectedIndex = ").append(RadioControl.recentSongIndex).toString());
        if (this.size() > 0) {
            RadioControl.display.setCurrentItem(this.get(RadioControl.recentSongIndex));

        }
        this.updateCommands();
    }

    /**
     * Screen commands: clear wipes the history file, Vector and items; back returns to screen 0
     * and resets the stored focus so the next visit starts at the newest song; menu opens screen
     * 10.
     */
    public final void commandAction(Command c, Displayable songInfoForm) {
        if (c == this.clearCommand) {
            FileConnection recentTracks = null;
            try {
                // A failed open or delete is only logged; the in-memory history and the form items
                // are cleared anyway.
                recentTracks = (FileConnection) Connector.open(RadioConfig.directories[15]);
                if (recentTracks.exists()) {
                    recentTracks.delete();
                }
            } catch (IOException ie) {
                LogWriter.logError(ie.getMessage());
                ie.printStackTrace();
            } finally {
                if (recentTracks != null) {
                    try {
                        recentTracks.close();
                    } catch (IOException is) {
                        is.printStackTrace();
                    }
                }
            }
            RadioControl.recentSongs.removeAllElements();
            this.deleteAll();
            LogWriter.logMessage("remove song in form");
            this.updateCommands();
            return;

        }
        if (c == this.backCommand) {
            RadioControl.showScreen(0);
            RadioControl.recentSongIndex = 0;
            return;
        }
        if (c != this.menuCommand) {
            return;
        }
        RadioControl.showScreen(10);
    }

    /**
     * Finds the item's form position by an equals scan, then maps it to a history index because
     * the form lists entries in reverse.
     */
    public final void commandAction(Command c, Item item) {
        Object target = item;
        Object form = this;
        int index = -1;
        int count = ((Form) form).size();

        for (int i = 0; i < count; ++i) {
            if (!((Object) target).equals(((Form) form).get(i))) {
                continue;
            }

            index = i;
            break;
        }
        int selected;
        selected = index;
        // the form lists songs in reverse order of the history
        int select = this.size() - selected - 1;
        if (c == this.removeSongCommand) {
            int song_position = selected;
            Object self = this;
            int formSize = this.size();
            int songIndex;
            // The file entry is removed by history index before the Vector entry, so both still
            // point at the same song; the form item goes by its own position, and the remaining
            // count is read from RadioControl.currentForm.
            removeSongInfo(songIndex = formSize - song_position - 1);
            RadioControl.recentSongs.removeElementAt(songIndex);
            ((RecentSongsForm) self).delete(song_position);
            int remaining = ((Form) RadioControl.currentForm).size();
            LogWriter.logMessage(new StringBuffer().append("form size = ").append(remaining).toString());
            int newSelection = song_position;
            // Focus stays at the same position unless the last item went: with 3 items, removing
            // position 2 leaves 2, so focus moves to position 1.
            if (newSelection == remaining) {
                --newSelection;
            }
            if (remaining > 0) {
                RadioControl.recentSongIndex = newSelection;
                RadioControl.display.setCurrentItem(((Form) RadioControl.currentForm).get(newSelection));

            }
            ((RecentSongsForm) self).updateCommands();
            return;

        }
        if (c == this.oviMusicCommand) {
            TrackInfo track = (TrackInfo) RadioControl.recentSongs.elementAt(select);
            LogWriter.logMessage("get select songInfo...");
            if (track != null) {
                LogWriter.logMessage("OVI opened");
                RadioControl.sendSongInfo(track);
            }

            return;
        }
        if (c != this.songInfoCommand) {
            return;
        }
        // The form position is kept for refocusing later, while the track shown on screen 9 is
        // fetched by history index.
        RadioControl.recentSongIndex = selected;
        RadioControl.selectedSong = (TrackInfo) RadioControl.recentSongs.elementAt(select);
        RadioControl.showScreen(9);
    }

    /**
     * Rewrites the history file without entry n. UTF strings are read until EOFException, the
     * normal end of the loop; only then is the file deleted, recreated and refilled with the kept
     * entries in their old order. If n is past the end every entry is kept; a missing file or an
     * IOException while reading leaves the file as it was.
     */
    private static void removeSongInfo(int n) {
        FileConnection fc = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        Vector tmpHistory = new Vector();
        int i = 0;
        try {
            fc = (FileConnection) Connector.open(RadioConfig.directories[15]);
            if (fc.exists()) {
                dis = fc.openDataInputStream();
                String song = null;
                i = 0;
                try {
                    // read until end of file, keeping every entry but the n-th
                    do {
                        song = dis.readUTF();
                        if (i != n) {
                            LogWriter.logMessage(new StringBuffer().append("song info ").append(i).append(" =").append(song).toString());
                            tmpHistory.addElement(song);
                        }
                        i++;
                    } while (true);
                } catch (EOFException e) {
                    fc.delete();
                    fc.create();
                    dos = fc.openDataOutputStream();
                    int len = tmpHistory.size();
                    for (int j = 0; j < len; ++j) {
                        dos.writeUTF((String) tmpHistory.elementAt(j));
                        dos.flush();
                    }
                }
            }

        } catch (IOException ioe) {
            LogWriter.logError(ioe.getMessage());
            ioe.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException is) {
                    is.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException s) {
                    s.printStackTrace();
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Removing each command before adding it back leaves it attached once, however many times this
     * runs; with an empty history both are just removed.
     */
    private void updateCommands() {
        if (RadioControl.recentSongs.size() != 0) {
            this.removeCommand(this.clearCommand);
            this.addCommand(this.clearCommand);
            this.removeCommand(this.menuCommand);
            this.addCommand(this.menuCommand);
        } else {
            this.removeCommand(this.clearCommand);
            this.removeCommand(this.menuCommand);
        }
    }

    /**
     * Clamps recentSongIndex to the last item before focusing it, so a stored position 4 with 3
     * items becomes 2; an empty form leaves the index untouched.
     */
    public final void onShown() {
        int size;
        LogWriter.logMessage("set cur in recent songs...");
        LogWriter.logMessage(new StringBuffer().append("song index = ").append(RadioControl.recentSongIndex).toString());
        if ((size = this.size()) != 0) {
            if (RadioControl.recentSongIndex > size - 1) {
                RadioControl.recentSongIndex = size - 1;
            }
            LogWriter.logMessage("set cur...");

            RadioControl.display.setCurrentItem(this.get(RadioControl.recentSongIndex));
        }
    }

    /**
     * A pointer selection is handled exactly like the song info command on that item.
     */
    public final void onItemSelected(CustomItem item) {
        this.commandAction(this.songInfoCommand, item);
    }
}
