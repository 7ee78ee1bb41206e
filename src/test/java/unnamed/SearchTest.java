/*
 * Runs searches from the main menu against the test server that BrowseTest.start sets up, using
 * BrowseTest's helpers to open screens, read rows and dismiss alerts. The cases run in name order,
 * and the first five end by going back so the next starts from the main menu. The y and z cases
 * stop the server, so their names put them last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BrowseTest.await;
import static unnamed.BrowseTest.dismiss;
import static unnamed.BrowseTest.find;
import static unnamed.BrowseTest.menu;
import static unnamed.BrowseTest.open;
import static unnamed.BrowseTest.rows;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/** Jobs 5 and 6: search and paging; the empty search, the search without result and the unreachable server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {
    @BeforeClass
    public static void start() throws Exception {
        BrowseTest.start();
        menu();
    }

    /**
     * Opens the search screen from the main menu with Texts.get(8) and submits the text.
     */
    static void search(String text) throws Exception {
        open(MainMenuForm.class, Texts.get(8), SearchScreen.class);
        find(text);
    }

    @Test
    public void a_emptySearchTextDoesNothing() throws Exception {
        search("");
        // A fixed pause gives any search time to start; an empty results directory,
        // directories[10], shows no query was made.
        Thread.sleep(500);
        assertTrue(Emulator.current() instanceof SearchScreen);
        assertEquals(0, Emulator.file(RadioConfig.directories[10]).list().length);
        Emulator.press(Emulator.current(), Texts.get(1));
    }

    @Test
    public void b_searchListsTheStationsMatchingTheTypedText() throws Exception {
        search("JAZZ");
        Displayable list = await(StationListForm.class);
        assertEquals(Texts.get(32), list.getTitle());
        // Matching ignores case: JAZZ finds both stations with "jazz" in their names or
        // descriptions.
        assertEquals("Harbour Jazz Smooth jazz and standards|Onde Douce Chanson et jazz|", rows(list));
        // The results are stored as a file in directories[10], named after the query.
        assertTrue(Emulator.file(RadioConfig.directories[10] + "JAZZ_1_5").isFile());
        Emulator.press(list, Texts.get(0));
    }

    @Test
    public void c_searchWithoutResultSaysNoStationsFound() throws Exception {
        search("polka");
        // dismiss returns the alert's text; the station list still comes up behind it and is left
        // with Texts.get(0).
        assertEquals(Texts.get(71), dismiss());
        Emulator.press(await(StationListForm.class), Texts.get(0));
    }

    @Test
    public void d_pagesThroughALongList() throws Exception {
        search("o");
        String first = rows(await(StationListForm.class));
        // The first page ends with a Next row, the second starts with a Previous row, and going
        // back reproduces the first page exactly.
        assertTrue(first, first.startsWith("Loopback Rock ") && first.endsWith("|Next 5 items |"));
        assertEquals("Previous 5 items |Rock Express Rock en espanol|Pop Parade Chart hits nonstop|Nocturne Classics Late night classical|",
                rows(open(StationListForm.class, "Next 5 items", StationListForm.class)));
        assertEquals(first, rows(open(StationListForm.class, "Previous 5 items", StationListForm.class)));
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    @Test
    public void y_aPageThatFailsToLoadLeavesTheListOnItsPage() throws Exception {
        search("a");
        String first = rows(await(StationListForm.class));
        // With the server stopped, loading the next page fails; after the error alert the list
        // must still show its first page.
        Emulator.server.stop();
        BrowseTest.tap(Emulator.current(), "Next 5 items");
        assertEquals(Texts.get(16), dismiss());
        assertEquals(first, rows(await(StationListForm.class)));
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    @Test
    public void z_unreachableServerGivesANetworkErrorOnTheMenu() throws Exception {
        // Stopped here too, so the menu request fails whether or not case y ran first.
        Emulator.server.stop();
        BrowseTest.tap(await(MainMenuForm.class), Texts.get(46));
        assertEquals(Texts.get(16), dismiss());
        await(MainMenuForm.class);
    }
}
