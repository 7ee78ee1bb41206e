/*
 * Drives the application in an emulator through browsing, quick filtering, station details,
 * favourites and the playing mark, checking titles, row texts and files against the test server's
 * data. The tests run in name order and share one application session: each starts on the screen
 * the previous one left, so reordering or renaming them breaks the chain. The static helpers wait
 * for screens and rows, tap rows or press commands by their localized labels, and flatten forms
 * into strings for comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

/** Jobs 3, 4, 7 and 8: browse the directory, open a category, quick filter, station details. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        await(PrivacyForm.class);
        // Answers the privacy form with the command labelled by text 78, then waits for the
        // player, where test a begins.
        Emulator.press(Emulator.current(), Texts.get(78));
        await(PlayerForm.class);
    }

    static Displayable await(Class<?> type) {
        // Polls until the current screen has the given type; the simple class name is the failure
        // message.
        Emulator.waitFor(() -> type.isInstance(Emulator.current()), type.getSimpleName());
        return Emulator.current();
    }

    /** The rows of a list form, "label sublabel|...". */
    static String rows(Displayable d) {
        // Only ChannelItem rows count; each gives label, a space, the sublabel (empty when null)
        // and '|', so label Jazz with sublabel (2) gives "Jazz (2)|".
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ((Form) d).size(); i++) {
            if (((Form) d).get(i) instanceof ChannelItem) {
                ChannelItem c = (ChannelItem) ((Form) d).get(i);
                b.append(c.getLabel()).append(' ').append(c.getSubLabel() == null ? "" : c.getSubLabel()).append('|');
            }
        }
        return b.toString();
    }

    static ChannelItem row(Displayable d, String label) {
        // Waits until some row text begins with the label and a space, then returns the first row
        // whose label is equal; the scan relies on that wait having found the row.
        Emulator.waitFor(() -> rows(d).startsWith(label + " ") || rows(d).contains("|" + label + " "), label + " in " + rows(d));
        for (int i = 0;; i++) {
            if (((Form) d).get(i) instanceof ChannelItem && label.equals(((ChannelItem) ((Form) d).get(i)).getLabel())) {
                return (ChannelItem) ((Form) d).get(i);
            }
        }
    }

    /** Taps a row (the emulator has a touch screen: rows have no default command). */
    static void tap(Displayable d, String label) throws Exception {
        // The point (5, 5) lies inside the row item.
        Emulator.tap(row(d, label), 5, 5);
    }

    static Displayable open(Class<?> from, String label, Class<?> to) throws Exception {
        tap(await(from), label);
        return await(to);
    }

    static Displayable menu() throws Exception {
        // From any screen but the menu, waits for the player and opens the menu there with text
        // 54.
        if (!(Emulator.current() instanceof MainMenuForm)) {
            Emulator.press(await(PlayerForm.class), Texts.get(54));
        }
        return await(MainMenuForm.class);
    }

    /** Types the text into the search box and presses Find. */
    static void find(String text) throws Exception {
        TextBox box = (TextBox) await(SearchScreen.class);
        box.setString(text);
        Emulator.press(box, Texts.get(10));
    }

    static String details(Displayable d) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ((Form) d).size(); i++) {
            // Every item of a detail form is taken to be a StringItem.
            b.append(((StringItem) ((Form) d).get(i)).getText()).append('|');
        }
        return b.toString();
    }

    /** Waits for a message (not the wait or searching note), presses its OK and gives its text. */
    static String dismiss() throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof Alert && !Texts.get(90).equals(((Alert) Emulator.current()).getString())
                && !Texts.get(91).equals(((Alert) Emulator.current()).getString()), "a message");
        Alert a = (Alert) Emulator.current();
        Emulator.press(a, "OK");
        return a.getString();
    }

    @Test
    public void a_browsesGenresLanguagesAndCountriesWithTheirCounts() throws Exception {
        menu();
        Displayable genres = open(MainMenuForm.class, Texts.get(45), TypeListForm.class);
        assertEquals(Texts.get(28), genres.getTitle());
        assertEquals("Classical (2)|Jazz (2)|Pop (3)|Rock (2)|", rows(genres));
        // The genre listing is also written to the tmp cache directory as a file named genres.
        assertTrue(Emulator.file(RadioConfig.directories[4] + "genres").isFile());
        // Text 0 on a category list returns to the main menu, where the next category is opened.
        Emulator.press(genres, Texts.get(0));
        Displayable languages = open(MainMenuForm.class, Texts.get(46), TypeListForm.class);
        assertEquals("English (4)|French (1)|German (2)|Spanish (1)|", rows(languages));
        Emulator.press(languages, Texts.get(0));
        Displayable countries = open(MainMenuForm.class, Texts.get(39), TypeListForm.class);
        assertEquals(Texts.get(26), countries.getTitle());
        assertEquals("France (1)|Germany (2)|Spain (1)|United Kingdom (2)|United States (2)|", rows(countries));
    }

    @Test
    public void b_opensTheStationListOfACategory() throws Exception {
        // Starts on the country list that test a left open.
        Displayable list = open(TypeListForm.class, "Germany", StationListForm.class);
        assertEquals("Germany", list.getTitle());
        assertEquals("Radio Bergwelle Deutschsprachiger Pop|Klassik Nord Klassische Musik rund um die Uhr|", rows(list));
        // Two presses of text 0 go from the station list to the category list, then to the main
        // menu.
        Emulator.press(list, Texts.get(0));
        Emulator.press(await(TypeListForm.class), Texts.get(0));
        open(MainMenuForm.class, Texts.get(46), TypeListForm.class);
        list = open(TypeListForm.class, "English", StationListForm.class);
        assertEquals("Loopback Rock Guitar rock around the clock|Harbour Jazz Smooth jazz and standards|"
                + "Pop Parade Chart hits nonstop|Nocturne Classics Late night classical|", rows(list));
    }

    @Test
    public void c_quickFilterNarrowsTheStationListAndTheCategoryList() throws Exception {
        Emulator.press(await(StationListForm.class), Texts.get(10));
        // Matching ignores case, since NOCT finds Nocturne, and the filtered list keeps the
        // category name as its title.
        find("NOCT");
        Displayable filtered = await(StationListScreen.class);
        assertEquals("English", filtered.getTitle());
        assertEquals("Nocturne Classics Late night classical|", rows(filtered));
        Emulator.press(filtered, Texts.get(0));
        // From the filtered list, text 0 leads to the search box, and text 1 there leads back to
        // the unfiltered list.
        Emulator.press(await(SearchScreen.class), Texts.get(1));
        Emulator.press(await(StationListForm.class), Texts.get(0));
        Emulator.press(await(TypeListForm.class), Texts.get(10));
        // Among the languages, only German and Spanish contain "an".
        find("an");
        assertEquals("German (2)|Spanish (1)|", rows(await(GenreListScreen.class)));
        Displayable list = open(GenreListScreen.class, "Spanish", StationListForm.class);
        assertEquals("Rock Express Rock en espanol|", rows(list));
        Emulator.press(list, Texts.get(10));
        find("express");
        assertEquals("Rock Express Rock en espanol|", rows(await(StationListScreen.class)));
        ((StationListScreen) Emulator.current()).onShown(); // the row chosen in the list before (Spanish, the second) is no row here
    }

    static Displayable openDetails(Class<?> from, String label) throws Exception {
        Emulator.press(row(await(from), label), Texts.get(55));
        return await(DetailForm.class);
    }

    @Test
    public void d_detailsFromAListAFilteredListAndFavouritesGoBackThere() throws Exception {
        // Starts on the filtered Spanish station list that test c left.
        Displayable detail = openDetails(StationListScreen.class, "Rock Express");
        assertEquals("Rock Express|Rock latino sin parar.|Genre: Rock|Country: Spain|Language: Spanish|", details(detail));
        Emulator.press(detail, Texts.get(0));
        Emulator.press(await(StationListScreen.class), Texts.get(0));
        Emulator.press(await(SearchScreen.class), Texts.get(1));
        // The station list opened from the filtered categories leads back to the unfiltered
        // category list.
        Emulator.press(await(StationListForm.class), Texts.get(0));
        open(TypeListForm.class, "German", StationListForm.class);
        detail = openDetails(StationListForm.class, "Klassik Nord");
        assertEquals("Klassik Nord|Sinfonien, Kammermusik und Oper.|Genre: Classical|Country: Germany|Language: German|", details(detail));
        Emulator.press(detail, Texts.get(0));
        // Text 37 on a row adds it to favourites: a file named 1004 appears under the favourites
        // root, followed by message 60.
        Emulator.press(row(await(StationListForm.class), "Klassik Nord"), Texts.get(37));
        Emulator.waitFor(() -> Emulator.file(RadioConfig.directories[3] + "1004").isFile(), "the favourite file");
        assertEquals(Texts.get(60), dismiss());
        // Text 83 opens the player, and text 43 there opens the favourites.
        Emulator.press(await(StationListForm.class), Texts.get(83));
        Emulator.press(await(PlayerForm.class), Texts.get(43));
        detail = openDetails(FavouriteForm.class, "Klassik Nord");
        assertTrue(details(detail), details(detail).startsWith("Klassik Nord|"));
        Emulator.press(detail, Texts.get(0));
        await(FavouriteForm.class);
    }

    @Test
    public void e_detailsFromThePlayerGoBackToThePlayer() throws Exception {
        // Leaves the favourites for the player, so that menu can open the main menu.
        Emulator.press(await(FavouriteForm.class), Texts.get(0));
        menu();
        open(MainMenuForm.class, Texts.get(45), TypeListForm.class);
        open(TypeListForm.class, "Jazz", StationListForm.class);
        tap(Emulator.current(), "Harbour Jazz");
        Emulator.press(await(StationListForm.class), Texts.get(83));
        PlayerForm player = (PlayerForm) await(PlayerForm.class);
        // A tap at (10, 8) on the player opens the details of the playing station.
        Emulator.tap(player, 10, 8);
        Displayable detail = await(DetailForm.class);
        assertTrue(details(detail), details(detail).startsWith("Harbour Jazz|Late evening jazz"));
        Emulator.press(detail, Texts.get(0));
        await(PlayerForm.class);
    }

    /** The playing station's language stays marked when the playing state is checked, and a stop unmarks it, in the list and the filtered list. */
    @Test
    public void f_playingMarkOnTheLanguagesFollowsAStop() throws Exception {
        menu();
        Displayable languages = open(MainMenuForm.class, Texts.get(46), TypeListForm.class);
        // English stays marked because Harbour Jazz, an English station, is still playing from
        // test e.
        assertTrue(row(languages, "English").isPressed());
        RadioControl.checkPlaying(true);
        assertTrue(row(languages, "English").isPressed());
        Emulator.press(languages, Texts.get(10));
        // The filter "e" keeps English in the filtered language list.
        find("e");
        Displayable filtered = await(GenreListScreen.class);
        assertTrue(row(filtered, "English").isPressed());
        RadioControl.stopPlaying(null);
        assertFalse(row(filtered, "English").isPressed());
    }

    /** A listing that fails to load gives the network error on the list, not a station list left by an earlier load. */
    @Test
    public void g_aListingThatFailsToLoadStaysOnTheList() throws Exception {
        // Stops the test server so that every listing request fails; the filtered language list
        // from test f is tried first, then the unfiltered one.
        Emulator.server.stop();
        for (Class<?> list : new Class<?>[] {GenreListScreen.class, TypeListForm.class}) {
            // a listing loaded before, as one whose list was stopped before it showed leaves it
            RadioControl.stationResults = new StationResult();
            RadioControl.stationResults.setStations(new Vector());
            tap(await(list), "French");
            // Message 16 is expected, and the same list must be current again once the message is
            // dismissed.
            assertEquals(Texts.get(16), dismiss());
            Emulator.press(await(list), Texts.get(0));
            if (list == GenreListScreen.class) {
                // From the search box, text 1 returns to the unfiltered list for the second round.
                Emulator.press(await(SearchScreen.class), Texts.get(1));
            }
        }
    }

    /** A category list or a station page without entries shows without failing. */
    @Test
    public void h_emptyListsShow() throws Exception {
        // Builds both forms directly, outside the screen flow, with displayMode 1, an empty
        // languages browser and an empty station result; the test passes when update and onShown
        // throw nothing.
        RadioControl.displayMode = 1;
        RadioControl.languagesBrowser = new ChannelSection();
        RadioControl.languagesBrowser.setItems(new Vector());
        TypeListForm types = new TypeListForm();
        types.update();
        types.onShown();
        RadioControl.stationResults = new StationResult();
        RadioControl.stationResults.setStations(new Vector());
        StationListForm stations = new StationListForm();
        stations.update();
        stations.onShown();
    }

    /** A list hears that it is shown each time it comes back (after an alert, a text box), not only the first time. */
    @Test
    public void i_aListHearsEachTimeItIsShownAgain() throws Exception {
        // An array cell lets the anonymous form count its calls.
        int[] shown = {0};
        VisibilityForm list = new VisibilityForm() {
            public void update() {
            }

            public void onShown() {
                shown[0]++;
            }

            public void commandAction(Command c, Displayable d) {
            }

            public void commandAction(Command c, Item i) {
            }
        };
        // Show, hide, show must reach onShown twice.
        list.showNotify(null, null);
        list.hideNotify(null, null);
        list.showNotify(null, null);
        assertEquals(2, shown[0]);
    }
}
