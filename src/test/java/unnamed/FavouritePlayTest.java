package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.nokia.mid.appl.ira.Texts;

/** Jobs 9 and 11 from a filtered list and from Favourites, then 28 (exit) with the volume of job 12. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritePlayTest {
    /**
     * Each test gets 60 s, above the 20 s of any single wait.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void start() throws Exception {
        PlayTest.start();
    }

    /**
     * Name order runs this test first, then favourites..., then playerExit..., which ends the
     * MIDlet.
     */
    @Test
    public void aStationPlaysFromAFilteredListAndStopsWhenChosenAgain() throws Exception {
        PlayTest.openGenre("Rock");
        Emulator.press(Emulator.current(), Texts.get(10));
        Emulator.waitFor(() -> Emulator.current() instanceof SearchScreen, "the quick search");
        ((TextBox) Emulator.current()).setString("express");
        Emulator.press(Emulator.current(), Texts.get(10));
        Emulator.waitFor(() -> Emulator.current() instanceof StationListScreen, "the filtered list");
        // Only Rock Express matches "express".
        assertEquals(1, ((Form) Emulator.current()).size());
        PlayTest.tap("Rock Express");
        PlayTest.waitPlaying("1006");
        // Playing from the filtered list keeps that list shown.
        assertSame(StationListScreen.class, Emulator.current().getClass());
        assertEquals(1, RadioControl.playlistIndex);
        // Tapping the playing station again stops it.
        PlayTest.tap("Rock Express");
        PlayTest.waitStopped();
        PlayTest.toPlayer();
    }

    @Test
    public void favouritesPlayAndNextPreviousStepThroughThem() throws Exception {
        PlayTest.openGenre("Rock");
        Form list = (Form) Emulator.current();
        // Adds the first two rows of the Rock list; each addition shows the Texts.get(60) alert.
        for (int i = 0; i < 2; i++) {
            Item row = list.get(i);
            Emulator.press(row, Texts.get(37));
            Emulator.waitFor(() -> Emulator.current() instanceof Alert && Texts.get(60).equals(((Alert) Emulator.current()).getString()), "added");
            PlayErrorTest.dismiss();
        }
        PlayTest.toPlayer();
        Emulator.press(Emulator.current(), Texts.get(43));
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm && ((Form) Emulator.current()).size() == 3, "the favourites");
        PlayTest.tap("Loopback Rock");
        PlayTest.waitPlaying("1001");
        assertTrue(RadioControl.playingFromFavourite);
        Emulator.press(Emulator.current(), Texts.get(0));
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
        // Key -3 steps from favourite 1001 to 1006, and -4 steps back.
        PlayTest.key(-3);
        PlayTest.waitPlaying("1006");
        PlayTest.key(-4);
        PlayTest.waitPlaying("1001");
        Emulator.press(Emulator.current(), Texts.get(11));
        PlayTest.waitStopped();
        assertTrue(PlayTest.file(12).contains("connectedFrom=\"preset-isds\""));
    }

    @Test
    public void playerExitSavesTheVolumeThatTheNextStartReads() throws Exception {
        // Each -2 key lowers the volume by one, so two presses give v - 2.
        int v = RadioControl.playerVolume;
        PlayTest.key(-2);
        PlayTest.key(-2);
        Emulator.press(Emulator.current(), Texts.get(42));
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != com.nokia.mid.appl.ira.InternetRadio.instance, "the exit");
        // Record 1 of "IRApp" begins with the volume as an int.
        RecordStore rs = RecordStore.openRecordStore("IRApp", false);
        assertEquals(v - 2, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
        RadioControl.playerVolume = 9; // a restart starts from fresh statics
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm && RadioControl.playerVolume == v - 2, "a new start with the volume");
    }
}
