package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import com.nokia.mid.appl.ira.Config;
import com.nokia.mid.appl.ira.Resources;

public final class RecentSongsForm extends VisibilityForm implements CustomItemListener, CommandListener, ItemCommandListener {

    private Command clearCommand;
    private Command removeSongCommand;
    private Command songDetailsCommand;
    private Command backCommand;
    private Command playCommand;
    private Command menuCommand;
    private Command spacerCommand;

    public RecentSongsForm() {
        this.spacerCommand = new Command("\u00a0", Command.OK, 0);
        String title = Resources.getString(31);
        this.setTitle(title);
        Player2.savedTitle = title;
        this.playCommand = new Command(Resources.getString(80), Command.OK, 0);
        this.songDetailsCommand = new Command(Resources.getString(44), Command.ITEM, 0);
        this.removeSongCommand = new Command(Resources.getString(2), Command.ITEM, 1);
        this.menuCommand = new Command(Resources.getString(12), Command.SCREEN, 1);
        this.clearCommand = new Command(Resources.getString(40), Command.SCREEN, 0);
        this.backCommand = new Command(Resources.getString(0), Command.BACK, 0);
        if (Player2.hasPointerEvents) {
            this.addCommand(this.spacerCommand);
        }
        this.setCommandListener(this);
        this.addCommand(this.backCommand);
    }

    public final void update() {
        if (Player2.recentSongs == null) {
            return;
        }
        ChannelItem tvi;

        // newest song first
        int i = Player2.recentSongs.size();
        while (i-- > 0) {
            TrackInfo track = (TrackInfo) Player2.recentSongs.elementAt(i);
            tvi = new ChannelItem(this, this.getWidth());
            String name = track.getName();
            String artist = track.getArtist();
            String w = null;
            tvi.setContent(name, artist, w);
            tvi.setItemCommandListener(this);
            if (!Player2.hasPointerEvents) {
                tvi.setDefaultCommand(this.playCommand);
            }
            if (Player2.isOviMusicEnabled) {
                if (track.getOviEnabled() != 0) {
                    tvi.addCommand(this.songDetailsCommand);
                }
            }

            tvi.addCommand(this.removeSongCommand);
            this.append(tvi);
        }
        Log.logMessage(new StringBuffer().append("Control.recentSongSelectedIndex = ").append(Player2.retryCount).toString());
        if (this.size() > 0) {
            Player2.display.setCurrentItem(this.get(Player2.retryCount));

        }
        this.updateCommands();
    }

    public final void commandAction(Command c, Displayable songInfoForm) {
        if (c == this.clearCommand) {
            FileConnection recentTracks = null;
            try {
                recentTracks = (FileConnection) Connector.open(Config.values[15]);
                if (recentTracks.exists()) {
                    recentTracks.delete();
                }
            } catch (IOException ie) {
                Log.logError(ie.getMessage());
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
            Player2.recentSongs.removeAllElements();
            this.deleteAll();
            Log.logMessage("remove song in form");
            this.updateCommands();
            return;

        }
        if (c == this.backCommand) {
            Player2.showScreen(0);
            Player2.retryCount = 0;
            return;
        }
        if (c != this.menuCommand) {
            return;
        }
        Player2.showScreen(10);
    }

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
            removeSongInfo(songIndex = formSize - song_position - 1);
            Player2.recentSongs.removeElementAt(songIndex);
            ((RecentSongsForm) self).delete(song_position);
            int remaining = ((Form) Player2.currentForm).size();
            Log.logMessage(new StringBuffer().append("form size = ").append(remaining).toString());
            int newSelection = song_position;
            if (newSelection == remaining) {
                --newSelection;
            }
            if (remaining > 0) {
                Player2.retryCount = newSelection;
                Player2.display.setCurrentItem(((Form) Player2.currentForm).get(newSelection));

            }
            ((RecentSongsForm) self).updateCommands();
            return;

        }
        if (c == this.songDetailsCommand) {
            TrackInfo track = (TrackInfo) Player2.recentSongs.elementAt(select);
            Log.logMessage("get select songInfo...");
            if (track != null) {
                Log.logMessage("OVI opened");
                Player2.sendSongInfo(track);
            }

            return;
        }
        if (c != this.playCommand) {
            return;
        }
        Player2.retryCount = selected;
        Player2.lastSong = (TrackInfo) Player2.recentSongs.elementAt(select);
        Player2.showScreen(9);
    }

    private static void removeSongInfo(int n) {
        FileConnection fc = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        Vector tmpHistory = new Vector();
        int i = 0;
        try {
            fc = (FileConnection) Connector.open(Config.values[15]);
            if (fc.exists()) {
                dis = fc.openDataInputStream();
                String song = null;
                i = 0;
                try {
                    // read until end of file, keeping every entry but the n-th
                    do {
                        song = dis.readUTF();
                        if (i != n) {
                            Log.logMessage(new StringBuffer().append("song info ").append(i).append(" =").append(song).toString());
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
            Log.logError(ioe.getMessage());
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

    private void updateCommands() {
        if (Player2.recentSongs.size() != 0) {
            this.removeCommand(this.clearCommand);
            this.addCommand(this.clearCommand);
            this.removeCommand(this.menuCommand);
            this.addCommand(this.menuCommand);
        } else {
            this.removeCommand(this.clearCommand);
            this.removeCommand(this.menuCommand);
        }
    }

    public final void onShown() {
        int size;
        Log.logMessage("set cur in recent songs...");
        Log.logMessage(new StringBuffer().append("song index = ").append(Player2.retryCount).toString());
        if ((size = this.size()) != 0) {
            if (Player2.retryCount > size - 1) {
                Player2.retryCount = size - 1;
            }
            Log.logMessage("set cur...");

            Player2.display.setCurrentItem(this.get(Player2.retryCount));
        }
    }

    public final void onItemSelected(CustomItem item) {
        this.commandAction(this.playCommand, item);
    }
}
