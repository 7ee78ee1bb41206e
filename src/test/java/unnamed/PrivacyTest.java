/*
 * Drives the first-run privacy notice in one emulator session, with the cases run in name order
 * because each relies on the screen and stores the one before leaves. Case a selects the notice's
 * two link items and checks the recorded requests, then exits without accepting, which must leave
 * no IRPrivacy record store. Case b accepts on the notice and checks that the store now exists and
 * that a restart goes straight to the player. count reads the record-store list to tell whether
 * acceptance was saved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.Texts;

/** Job 2: the privacy notice until it is accepted; its links; Exit declines it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrivacyTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Platform.record();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
    }

    @Test
    public void a_linksOpenTheJadUrlsAndExitLeavesTheNoticePending() throws Exception {
        Form notice = (Form) Emulator.current();
        // Items that are not StringItems give a null text, which equals neither link text, so only
        // the two links are selected.
        for (int i = 0; i < notice.size(); i++) {
            Item item = notice.get(i);
            String text = item instanceof StringItem ? ((StringItem) item).getText() : null;
            if (Texts.get(67).equals(text) || Texts.get(68).equals(text)) {
                Platform.select(item);
            }
        }
        // The expected URLs are built on the local test server's port, so they match whatever port
        // it was given.
        String base = "http://127.0.0.1:" + Emulator.server.getPort();
        assertArrayEquals(new String[] {base + "/privacy", base + "/terms"}, Platform.requests.toArray());
        // Case b presses its command on the current screen and expects the player afterwards, so
        // it relies on the notice still being shown after this exit.
        assertTrue(Platform.exits(() -> Emulator.press(notice, Texts.get(79))));
        assertEquals(0, count("IRPrivacy"));
    }

    @Test
    public void b_acceptShowsThePlayerAndTheNextStartSkipsTheNotice() throws Exception {
        Emulator.press(Emulator.current(), Texts.get(78));
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
        assertEquals(1, count("IRPrivacy"));
        Method startApp = InternetRadio.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        // startApp is protected in MIDlet, so reflection is needed to call it as the platform
        // would on a restart.
        startApp.invoke(InternetRadio.instance);
        // A fixed pause gives the restart time to change screens; had it shown the notice again,
        // the next assertion would fail.
        Thread.sleep(500);
        assertTrue(Emulator.current() instanceof PlayerForm);
    }

    private static int count(String store) {
        String[] stores = RecordStore.listRecordStores();
        int n = 0;
        // listRecordStores returns null when the suite has no stores, which gives a count of 0.
        for (int i = 0; stores != null && i < stores.length; i++) {
            n += stores[i].equals(store) ? 1 : 0;
        }
        return n;
    }
}
