/*
 * Covers the recently played list in one emulator session, after the privacy notice is accepted,
 * with the cases run in name order. played writes songs through the same save routine the stream's
 * song lookup uses, re-initialises RadioControl and reopens the list, so a case starts from a
 * known file. names reads the list's labels and stored reads the file back, so the screen and the
 * file can be compared. Cases d and e use the list left current by the case before, so running one
 * alone changes what it sees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

/** Jobs 21-23: recently played songs, a song's info and the song in Ovi Music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecentSongsTest {
    /**
     * The recent-songs file, resolved once from directories[15]; cases read its contents and check
     * its removal.
     */
    private static File recent;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Platform.record();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
        Emulator.press(Emulator.current(), Texts.get(78));
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
        recent = Emulator.file(RadioConfig.directories[15]);
    }

    @Test
    public void a_anEmptyListHasNoClear() throws Exception {
        Form list = (Form) Platform.press(Texts.get(52), RecentSongsForm.class);
        assertEquals(0, list.size());
        // Texts.get(40) is the command that empties the list in case b; an empty list must not
        // offer it.
        assertFalse(Platform.labels(list).contains(Texts.get(40)));
    }

    @Test
    public void b_theListIsNewestFirstAndRemoveAndClearRewriteTheFile() throws Exception {
        Form list = played("A", "B", "C");
        // Saved in the order A, B, C, the list shows the newest first.
        assertEquals(Arrays.asList("Song C", "Song B", "Song A"), names(list));
        // Pressing Texts.get(2) on row 1 removes Song B.
        Emulator.press(list.get(1), Texts.get(2));
        assertEquals(Arrays.asList("Song C", "Song A"), names(list));
        // The file keeps the oldest-first order, so after the removal it reads A then C, the
        // reverse of the list.
        assertEquals(Arrays.asList("Song A", "Song C"), stored());
        Emulator.press(list, Texts.get(40));
        assertEquals(0, list.size());
        // Clearing deletes the file instead of leaving it empty.
        assertFalse(recent.exists());
        assertFalse(Platform.labels(list).contains(Texts.get(40)));
    }

    @Test
    public void c_aSongsInfoShowsTitleArtistAndWhatElseIsKnown() throws Exception {
        // With A then B saved, row 0 is Song B.
        Platform.tap(played("A", "B").get(0));
        Form info = (Form) Platform.shown(StationInfoForm.class);
        assertEquals(Texts.get(34), info.getTitle());
        List<String> lines = new Vector<String>();
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i) instanceof StringItem) {
                lines.add(((StringItem) info.get(i)).getText());
            }
        }
        // Album and Genre are empty because played sets neither, but their labels still appear.
        assertEquals(Arrays.asList("Song B", "Artist: Artist B", "Album: ", "Genre: "), lines);
        // The last item is the icon button that case e taps.
        assertTrue(info.get(info.size() - 1) instanceof IconButtonItem);
        // Going back leaves the recent list current for case d.
        Platform.press(Texts.get(0), RecentSongsForm.class);
    }

    @Test
    public void d_oviMusicWhenNotPlayingOpensTheSongAndExits() throws Exception {
        Form list = (Form) Emulator.current();
        // Row 0 is still Song B; with nothing playing, the launch request carries a relaunch part
        // and the application exits.
        assertTrue(Platform.exits(() -> Emulator.press(list.get(0), Texts.get(44))));
        assertEquals("localapp://jam/launch?midlet-name=OviMusic;midlet-vendor=Nokia;relaunch=Internet Radio&Nokia;"
                + "redirect=?q=Song%20B&artist=Artist%20B", Platform.lastRequest());
        // The event log in directories[14] must name the song's channel id, 100B, which played
        // set.
        String events = new String(Files.readAllBytes(Emulator.file(RadioConfig.directories[14]).toPath()), "UTF-8");
        assertTrue(events, events.contains("channelid=\"100B\" type=\"find\""));
    }

    @Test
    public void e_oviMusicWhilePlayingSendsTheAppToTheBackground() throws Exception {
        RadioControl.isPlaying = true; // stands in for a playing stream (job 9's path)
        // Row 1 of the list is Song A.
        Platform.tap(((Form) Emulator.current()).get(1));
        Form info = (Form) Platform.shown(StationInfoForm.class);
        // While playing, tapping the icon button must not exit, and the request has no relaunch
        // part.
        assertFalse(Platform.exits(() -> Platform.tap(info.get(info.size() - 1))));
        assertEquals("localapp://jam/launch?midlet-name=OviMusic;midlet-vendor=Nokia;redirect=?q=Song%20A&artist=Artist%20A",
                Platform.lastRequest());
        // LCDUIUtils keeps a private background table keyed by Display, which its setCurrent fills
        // when given a null displayable; reading it through reflection shows the application went
        // to the background.
        Field background = LCDUIUtils.class.getDeclaredField("background");
        background.setAccessible(true);
        assertTrue(((Hashtable) background.get(null)).containsKey(RadioControl.display));
    }

    /** Songs played in an earlier run, oldest first, as the stream's song lookup stores them; then the next start's list. */
    private static Form played(String... songs) throws Exception {
        Vector tracks = new Vector();
        for (String s : songs) {
            TrackInfo t = new TrackInfo();
            t.setName("Song " + s);
            t.setArtist("Artist " + s);
            t.setLastPlayed(Clock.timestamp());
            // Station and sid both become 100 plus the letter, the id case d looks for in the
            // event log.
            t.setStation("100" + s);
            t.setSid("100" + s);
            t.setOviEnabled(1);
            tracks.addElement(t);
        }
        IcyTagParser.saveRecentSongs(tracks);
        // Re-initialising reloads the saved songs, and going back to the player and in again
        // builds the list afresh from the file.
        RadioControl.initialize();
        Platform.press(Texts.get(0), PlayerForm.class);
        return (Form) Platform.press(Texts.get(52), RecentSongsForm.class);
    }

    private static List<String> names(Form list) {
        List<String> names = new Vector<String>();
        for (int i = 0; i < list.size(); i++) {
            // Every row is cast to ChannelItem; any other item type would throw
            // ClassCastException.
            names.add(((ChannelItem) list.get(i)).getLabel());
        }
        return names;
    }

    private static List<String> stored() throws Exception {
        List<String> names = new Vector<String>();
        DataInputStream in = new DataInputStream(new FileInputStream(recent));
        try {
            // The loop ends only at EOFException; each entry is one UTF string that Clock.loadSong
            // turns back into a song.
            for (;;) {
                names.add(Clock.loadSong(in.readUTF()).getName());
            }
        } catch (EOFException e) {
            in.close();
        }
        return names;
    }
}
