package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

import stubs.isds.IsdsServer;

/** Jobs 9, 10, 11, 12, 20, 26 and 27 from a station list and the player. */
public class PlayTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
        Emulator.press(Emulator.current(), Texts.get(78));
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
    }

    /** Taps the list row labelled so, as the user does on the touch screen. */
    static void tap(String label) throws Exception {
        FavouritesTest.tap(label);
    }

    /** Presses and releases a key on the player. */
    static void key(int code) throws Exception {
        Emulator.key(Emulator.current(), code);
    }

    /** Player -> Stations -> By genre -> the genre's station list. */
    static void openGenre(String genre) throws Exception {
        Emulator.press(Emulator.current(), Texts.get(54));
        Emulator.waitFor(() -> Emulator.current() instanceof MainMenuForm, "the station directory");
        tap(Texts.get(45));
        Emulator.waitFor(() -> Emulator.current() instanceof TypeListForm, "the genres");
        tap(genre);
        Emulator.waitFor(() -> Emulator.current() instanceof StationListForm, "the station list");
    }

    static void toPlayer() throws Exception {
        Emulator.press(Emulator.current(), Texts.get(83));
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
    }

    /**
     * Waits until the station plays with a song title, and a little longer: the buffering dialog goes, and the
     * burst fills segments in the first second.
     */
    static void waitPlaying(String id) throws InterruptedException {
        Emulator.waitFor(() -> RadioControl.isPlaying && RadioControl.currentStation != null
                && id.equals(RadioControl.currentStation.getName()) && RadioControl.currentSong != null
                && player() != null && player().getState() == Player.STARTED, "station " + id + " playing its songs");
        Thread.sleep(1500);
    }

    static void waitStopped() {
        Emulator.waitFor(() -> !RadioControl.isPlaying && player() == null, "the radio stopped");
    }

    /** Waits until the stopped stream's grabber has ended, as it has by the time a user presses Play again. */
    static void waitGrabberEnded() {
        Emulator.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RadioGrabber), "the grabber ended");
    }

    /** The MMAPI player the radio plays on, if any. */
    static Player player() {
        try {
            Field f = RadioControl.class.getDeclaredField("radioPlayer");
            f.setAccessible(true);
            Field p = RadioPlayer.class.getDeclaredField("player");
            p.setAccessible(true);
            return (Player) p.get(f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String file(int dir) throws Exception {
        File f = Emulator.file(RadioConfig.directories[dir]);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** The texts the player draws. */
    static String drawn() {
        StringBuffer texts = new StringBuffer();
        ((PlayerForm) Emulator.current()).paint(new Graphics() {
            public void setColor(int rgb) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }

            public void setClip(int x, int y, int w, int h) {
            }

            public int getClipX() {
                return 0;
            }

            public int getClipY() {
                return 0;
            }

            public int getClipWidth() {
                return 0;
            }

            public int getClipHeight() {
                return 0;
            }

            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('|');
            }
        });
        return texts.toString();
    }

    static final String HEAD = "ICY 200 OK\r\ncontent-type: audio/mpeg\r\nicy-metaint: 18\r\n\r\n";

    /** Audio bytes from..to of a stream: letters, so that a byte taken for a metadata length is no length. */
    static String audio(int from, int to) {
        StringBuffer s = new StringBuffer();
        for (int i = from; i < to; i++) {
            s.append((char) ('a' + i % 26));
        }
        return s.toString();
    }

    /** Writes the later segments of stream(); read() stops it. */
    static Thread feeder;

    /**
     * A RadioStream, as the player gets it, over segment files named and queued as the grabber does ("e" for a
     * connection's first): the first few at once, each later one only once the stream has read all before it.
     */
    static RadioStream stream(int atOnce, String... segments) throws Exception {
        waitGrabberEnded();
        RadioControl.segmentReady = true;
        String[] names = new String[segments.length];
        for (int i = 0; i < segments.length; i++) {
            names[i] = RadioConfig.directories[2] + i + (segments[i].startsWith("ICY") ? "e" : "");
            if (i < atOnce) {
                segment(names[i], segments[i]);
            }
        }
        feeder = new Thread(() -> {
            try {
                for (int i = atOnce; i < segments.length; i++) {
                    while (Emulator.file(names[i - 1]).exists()) {
                        Thread.sleep(20);
                    }
                    Thread.sleep(100);
                    segment(names[i], segments[i]);
                    RadioControl.segmentReady = true;
                }
            } catch (Exception e) {
                // stopped
            }
        });
        feeder.start();
        return new RadioStream(new RadioPlayer());
    }

    static void segment(String name, String data) throws IOException {
        Files.write(Emulator.file(name).toPath(), data.getBytes("ISO-8859-1"));
        RadioControl.segmentFiles.addElement(name);
    }

    /** Reads n bytes as a player does: byte by byte (off < 0), or 10 at a time into a buffer at offset off. */
    static String read(RadioStream in, int n, int off) throws IOException {
        StringBuffer s = new StringBuffer();
        byte[] b = new byte[off + 10];
        try {
            while (s.length() < n) {
                if (off < 0) {
                    s.append((char) in.read());
                } else {
                    s.append(new String(b, off, in.read(b, off, 10), "ISO-8859-1"));
                }
            }
        } finally {
            feeder.interrupt();
            in.close();
            RadioControl.segmentFiles.removeAllElements();
            RadioControl.removeTmpFiles();
            if (RadioControl.showingPercent) {
                RadioControl.restoreTitle(); // as the grabber does when the next segment comes
            }
        }
        return s.substring(0, n);
    }

    @Test
    public void aStationChosenFromAListPlaysWithItsSongTitleAndStopsWhenChosenAgain() throws Exception {
        openGenre("Classical");
        tap("Nocturne Classics");
        waitPlaying("1008");
        assertTrue(RadioControl.currentSong.getName(), RadioControl.currentSong.getName().contains("Moonlight Adagio"));
        assertSame(StationListForm.class, Emulator.current().getClass());
        File segments = Emulator.file(RadioConfig.directories[2]);
        assertTrue(segments.list().length > 0);
        tap("Nocturne Classics");
        waitStopped();
        assertEquals(0, segments.list().length);
        String sessions = file(12);
        assertTrue(sessions, sessions.contains("<channelid>1008</channelid>") && sessions.contains(">Connected<"));
        toPlayer();
    }

    /** Queues segment files with these contents (null: a file that is not there) and opens them as the player does. */
    static RollingFileStream segments(String... contents) throws Exception {
        waitGrabberEnded();
        for (int i = 0; i < contents.length; i++) {
            String name = RadioConfig.directories[2] + (90 + i);
            if (contents[i] != null) {
                Files.write(Emulator.file(name).toPath(), contents[i].getBytes("ISO-8859-1"));
            }
            RadioControl.segmentFiles.addElement(name);
        }
        return new RollingFileStream();
    }

    @Test
    public void theSegmentsAreReadOnPastAnEmptyOrMissingFile() throws Exception {
        byte[] b = new byte[8];
        RollingFileStream empty = segments("ab", "", "cd");
        assertEquals(2, empty.read(b, 0, 8));
        assertEquals(2, empty.read(b, 0, 8));
        assertEquals('c', b[0]);
        empty.close();
        RollingFileStream missing = segments("ab", null, "cd");
        assertEquals(2, missing.read(b, 0, 8));
        assertEquals(-2, missing.read(b, 0, 8)); // no data yet: the player waits for the grabber
        assertEquals(2, missing.read(b, 0, 8));
        assertEquals('c', b[0]);
        missing.close();
        RadioControl.removeTmpFiles();
    }

    @Test
    public void thePlayersSelectStopsAndPlaysTheCurrentStation() throws Exception {
        openGenre("Jazz");
        tap("Harbour Jazz");
        waitPlaying("1002");
        toPlayer();
        assertTrue(drawn(), drawn().startsWith("Harbour Jazz|"));
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
        assertTrue(file(12).contains("<channelid>1002</channelid>"));
        waitGrabberEnded();
        Emulator.press(Emulator.current(), Texts.get(11));
        waitPlaying("1002");
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
    }

    @Test
    public void nextAndPreviousStepThroughTheListPlayedFrom() throws Exception {
        openGenre("Rock");
        tap("Loopback Rock");
        waitPlaying("1001");
        toPlayer();
        key(-4);
        waitPlaying("1006");
        key(-4);
        assertEquals("1006", RadioControl.currentStation.getName());
        key(-3);
        waitPlaying("1001");
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
    }

    @Test
    public void aFailedStepOnAOneStationListStaysOnItAndSaysSo() throws Exception {
        StationItem gone = new StationItem();
        gone.setUrl("9999"); // no such station: its preset cannot be had
        Vector list = new Vector();
        list.addElement(gone);
        RadioControl.playingFromFavourite = false;
        RadioControl.setPlaylist(list, 0);
        RadioControl.toNextStation(true);
        PlayErrorTest.waitAlert(16);
        assertEquals(0, RadioControl.playlistIndex);
        PlayErrorTest.dismiss();
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
    }

    @Test
    public void volumeKeysSetThePlayersLevel() throws Exception {
        openGenre("Pop");
        tap("Radio Bergwelle");
        waitPlaying("1003");
        toPlayer();
        int v = RadioControl.playerVolume;
        key(-2);
        key(-2);
        assertEquals(v - 2, RadioControl.playerVolume);
        assertEquals((v - 2) * 11, ((VolumeControl) player().getControl("VolumeControl")).getLevel());
        key(-1);
        assertEquals((v - 1) * 11, ((VolumeControl) player().getControl("VolumeControl")).getLevel());
        key(-1);
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
    }

    @Test
    public void theSongTitleScrollsOnThePlayerAndIsKeptInRecentSongs() throws Exception {
        openGenre("Rock");
        tap("Rock Express");
        waitPlaying("1006");
        toPlayer();
        Emulator.waitFor(() -> drawn().contains("Corazon de Silicio | Banda Binaria"), "the second song's title on the player");
        String before = drawn();
        Emulator.waitFor(() -> !drawn().equals(before), "the title scrolling");
        String recent = file(15);
        assertTrue(recent, recent.contains("name= Noche de Compilacion;artist=Los Bucles ;")
                && recent.contains("name= Corazon de Silicio;artist=Banda Binaria ;") && recent.contains("station=Rock Express;sid=1006;"));
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
    }

    @Test
    public void sessionsArePostedToLogUsageAtTheNextPlayWithTheIrid() throws Exception {
        openGenre("Jazz");
        tap("Onde Douce");
        waitPlaying("1005");
        tap("Onde Douce");
        waitStopped();
        RecordStore rs = RecordStore.openRecordStore("IRApp", false);
        String irid = new DataInputStream(new ByteArrayInputStream(rs.getRecord(2))).readUTF();
        rs.closeRecordStore();
        assertFalse(irid.isEmpty());
        assertTrue(file(12).contains("<channelid>1005</channelid>"));
        int posted = IsdsServer.usageReports().size();
        tap("Harbour Jazz");
        waitPlaying("1002");
        List<String> reports = IsdsServer.usageReports();
        String report = reports.get(reports.size() - 1);
        assertEquals(posted + 1, reports.size());
        assertTrue(report, report.contains("IRID=\"" + irid + "\"") && report.contains("<channelid>1005</channelid>")
                && report.contains("<browse url=\"" + RadioControl.presetUrl + "1002\""));
        assertFalse(file(12).contains("1005"));
        tap("Harbour Jazz");
        waitStopped();
        toPlayer();
    }

    @Test
    public void sessionsWithAccentsOrLongerThanTheReadBufferGoIntoTheReportWhole() throws Exception {
        StringBuffer sessions = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            sessions.append("<session duration=\"" + i + "\"><channelid>200" + i
                    + "</channelid><connection type=\"WLAN\"><operator currentNetwork=\"T\u00e9l\u00e9com Caf\u00e9\"/></connection></session>");
        }
        sessions.append("<session duration=\"9\"><serverResult url=\"http://127.0.0.1/stream?token=");
        for (int i = 0; i < 1100; i++) {
            sessions.append('a');
        }
        sessions.append("\">Connected</serverResult></session>");
        File log = Emulator.file(RadioConfig.directories[12]);
        Files.write(log.toPath(), sessions.toString().getBytes("UTF-8"));
        assertTrue(ReportWriter.generateRadioReport());
        log.delete();
        assertTrue(file(11), file(11).contains(sessions));
    }

    @Test
    public void backGoesToTheBackgroundWhilePlayingAndAKeyBringsThePlayerBack() throws Exception {
        openGenre("Classical");
        tap("Klassik Nord");
        waitPlaying("1004");
        toPlayer();
        Emulator.press(Emulator.current(), Texts.get(82));
        Emulator.waitFor(() -> !(Emulator.current() instanceof PlayerForm), "the phone's idle screen");
        assertTrue(RadioControl.isPlaying);
        Emulator.key(Emulator.current(), -5);
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player again");
        waitPlaying("1004");
        Emulator.press(Emulator.current(), Texts.get(11));
        waitStopped();
    }

    @Test
    public void readsAtAnOffsetGetTheAudioWithoutTheMetadata() throws Exception {
        StringBuffer s = new StringBuffer(HEAD);
        for (int i = 0; i < 40; i++) {
            s.append(audio(18 * i, 18 * i + 18)).append('\0');
        }
        assertEquals(audio(0, 540), read(stream(1, s.toString()), 540, 3));
    }

    @Test
    public void byteByByteReadsGoOnOverANewConnectionAndAWaitForData() throws Exception {
        assertEquals(audio(0, 15), read(stream(2, HEAD + audio(0, 5), HEAD + audio(5, 10), audio(10, 15)), 15, -1));
    }

    @Test
    public void aHeadLineOrMetadataLengthNotYetBufferedIsWaitedFor() throws Exception {
        RadioStream in = stream(1, "ICY 200 OK\r", HEAD.substring(11) + audio(0, 18), "\0" + audio(18, 36) + "\0" + audio(36, 54));
        assertEquals(audio(0, 40), read(in, 40, 0));
        assertEquals("audio/mpeg", in.contentType);
    }
}
