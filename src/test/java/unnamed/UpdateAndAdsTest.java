/*
 * Checks the update check and the ad banner in one emulator session, with the cases in name order
 * after the privacy notice is accepted. Before each check the test server is set to offer a
 * version, to offer none, or to answer with a redirect; alert then waits for the alert with the
 * expected text. Reflection reads AdItem's private image, and lastCheck reads the time stored in
 * the AppUpdate record store. Stopping the server in case e holds for every later case, and case f
 * parses its XML locally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/** Jobs 24 and 25: checking for updates (by itself at the first list, and from Settings) and the ad banner. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateAndAdsTest {
    /**
     * Base URL of the local server, set once its port is known.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Platform.record();
        base = "http://127.0.0.1:" + Emulator.server.getPort();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
        Platform.press(Texts.get(78), PlayerForm.class);
    }

    @Test
    public void a_theFirstListOfARunChecksForAnUpdateByItself() throws Exception {
        Emulator.server.setUpdate("1.1.0");
        // Taken before the press, so the stored check time can be shown to come from this run.
        long before = System.currentTimeMillis();
        Emulator.press(Emulator.current(), Texts.get(43));
        Alert prompt = alert(Texts.get(77));
        assertTrue(lastCheck() >= before);
        // Declining with Texts.get(6) lets the list the press opened come up.
        Emulator.press(prompt, Texts.get(6));
        Platform.shown(FavouriteForm.class);
    }

    @Test
    public void b_aGifBannerIsShownFrameByFrameAndOpensItsLink() throws Exception {
        AdItem ad = (AdItem) ((Form) Emulator.current()).get(0);
        byte[] cached = Files.readAllBytes(Emulator.file(RadioConfig.adImageTypeDir).toPath());
        // The cached banner must begin with the GIF89a signature, read as single-byte characters.
        assertEquals("GIF89a", new String(cached, 0, 6, "ISO-8859-1"));
        Image first = shown(ad);
        ad.showNotify(); // the platform's call when the item comes into view (MicroEmulator makes none)
        // The wait passes once the frame index reaches 1, which shows the banner advances after
        // showNotify.
        Emulator.waitFor(() -> AdItem.getFrameIndex(ad) == 1, "the banner's second frame");
        ad.hideNotify();
        // Frames may differ in content, but the image shown after the animation keeps the first
        // frame's width and height.
        assertEquals(first.getWidth() + "x" + first.getHeight(), shown(ad).getWidth() + "x" + shown(ad).getHeight());
        Platform.tap(ad);
        assertEquals(base + "/ad/click", Platform.lastRequest());
    }

    @Test
    public void c_noUpdateAnswerShowsNoUpdate() throws Exception {
        Platform.press(Texts.get(0), PlayerForm.class);
        Form settings = (Form) Platform.press(Texts.get(12), MainScreen.class);
        ChannelItem check = (ChannelItem) settings.get(0);
        assertEquals(Texts.get(38), check.getLabel());
        // The sub-label must start with the last-check text built from today's date, the first ten
        // characters of Clock.timestamp.
        assertTrue(check.getSubLabel(), check.getSubLabel().startsWith(Texts.get(47, new String[] {Clock.timestamp().substring(0, 10)})));
        // A descriptor without a version line gives an empty version, not null.
        assertEquals("", new UpdateInfo("MIDlet-Name: Internet Radio\nMIDlet-Vendor: Nokia").getVersion());
        // With no version offered, the check ends in the no-update alert, which is dismissed with
        // its own command.
        Emulator.server.setUpdate(null);
        check(check);
        Emulator.press(alert(Texts.get(70)), Alert.DISMISS_COMMAND.getLabel());
    }

    /**
     * Sorts after c_noUpdateAnswerShowsNoUpdate by name, so it starts on the Settings screen that
     * case leaves.
     */
    @Test
    public void c_theCheckFollowsARedirectToAnotherHttpAddress() throws Exception {
        Emulator.server.setUpdate("1.1.0");
        Emulator.server.setUpdateMoved(true);
        check(((Form) Platform.shown(MainScreen.class)).get(0));
        Alert prompt = alert(Texts.get(77));
        // Reset before declining, so later checks get a direct answer.
        Emulator.server.setUpdateMoved(false);
        Emulator.press(prompt, Texts.get(6));
    }

    @Test
    public void d_theUpdatePromptsYesOpensTheUpdateUrlAndExits() throws Exception {
        Emulator.server.setUpdate("1.1.0");
        check(((Form) Platform.shown(MainScreen.class)).get(0));
        Alert prompt = alert(Texts.get(77));
        assertTrue(Platform.exits(() -> Emulator.press(prompt, Texts.get(15))));
        // The update URL carries the device IMEI as its query.
        assertEquals(base + "/update?imei=004400123456789", Platform.lastRequest());
        Platform.shown(MainScreen.class); // the prompt gives way to Settings before the next case presses Back
    }

    @Test
    public void e_anAdThatCannotBeLoadedIsNotShown() throws Exception {
        // With the server stopped the ad cannot be loaded, and the list opens with no items, not
        // even a banner row.
        Emulator.server.stop();
        Platform.press(Texts.get(0), PlayerForm.class);
        assertEquals(0, ((Form) Platform.press(Texts.get(43), FavouriteForm.class)).size());
    }

    @Test
    public void f_adUrlsWithAnEscapedAmpersandAreKeptWhole() throws Exception {
        // The XML escapes each & as &amp; inside the URLs; parsing must unescape it and keep
        // everything after it.
        AdInfo ad = (AdInfo) XmlParser.parseAds("<advertisements><ad><banner>http://ads/b.gif?w=160&amp;h=40</banner>"
                + "<clickthrough-url>http://ads/click?id=1&amp;from=list</clickthrough-url></ad></advertisements>").elementAt(0);
        assertEquals("http://ads/b.gif?w=160&h=40", ad.getImageUrl());
        assertEquals("http://ads/click?id=1&from=list", ad.getLinkUrl());
    }

    private static Alert alert(String text) {
        // Waits for an Alert with exactly this text, so an earlier alert with other text does not
        // satisfy it.
        Emulator.waitFor(() -> Emulator.current() instanceof Alert && text.equals(((Alert) Emulator.current()).getString()), text);
        return (Alert) Emulator.current();
    }

    private static Image shown(AdItem ad) throws Exception {
        Field f = AdItem.class.getDeclaredField("image");
        f.setAccessible(true);
        return (Image) f.get(ad);
    }

    private static long lastCheck() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("AppUpdate", false);
        // Record 1 begins with the last check time as a long.
        long t = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readLong();
        rs.closeRecordStore();
        return t;
    }

    /** Taps "Check for updates". */
    private static void check(Item item) throws Exception {
        Platform.tap(item);
    }
}
