package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.appl.ira.Texts;

/**
 * Jobs 13 to 19, favourites and their folders, in one emulator: each test starts and ends on the
 * player and goes on from the favourites the one before left (stations come from the server's lists).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesTest {
    static final String FAV = "file:///c/private/favourite/";

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
        Emulator.press(Emulator.current(), Texts.get(78));
    }

    /** Job 13 without folders: the station goes to the root; adding it again is refused (T58). */
    @Test
    public void t1_job13_addFromAList() throws Exception {
        stationList("Rock");
        Emulator.press(item("Loopback Rock"), Texts.get(37));
        alert(Texts.get(60));
        assertTrue(Emulator.file(FAV + "1001").isFile());
        Emulator.press(item("Loopback Rock"), Texts.get(37));
        alert(Texts.get(58));
        Emulator.press(Emulator.current(), Texts.get(83));
    }

    /** Job 14: the list is filled when shown; a station's Details come back to Favourites. */
    @Test
    public void t2_job14_openFavourites() throws Exception {
        favourites();
        Emulator.press(item("Loopback Rock"), Texts.get(55));
        Emulator.waitFor(() -> Emulator.current() instanceof DetailForm, "the details");
        Emulator.press(Emulator.current(), Texts.get(0));
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm, "Favourites again");
        item("Loopback Rock");
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 15, with the rules: empty, '+' or '/' is T17, a name there in other case is T58. */
    @Test
    public void t3_job15_createFolder() throws Exception {
        favourites();
        Emulator.press(Emulator.current(), Texts.get(49));
        for (String bad : new String[] {" ", "a+b", "a/b"}) {
            name(bad);
            alert(Texts.get(17));
        }
        name("Mix");
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm, "Favourites");
        assertEquals("[0]", item("Mix").getSubLabel());
        assertTrue(Emulator.file(FAV + "Mix").isDirectory());
        Emulator.press(Emulator.current(), Texts.get(49));
        name("MIX");
        alert(Texts.get(58));
        Emulator.press(Emulator.current(), Texts.get(1));
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm, "Favourites");
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 13 with a folder, from Details: screen 7 offers the root and the folder; Back then returns to the list. */
    @Test
    public void t4_job13_addFromDetailsToAFolder() throws Exception {
        stationList("Jazz");
        Emulator.press(item("Harbour Jazz"), Texts.get(55));
        Emulator.waitFor(() -> Emulator.current() instanceof DetailForm, "the details");
        Emulator.press(Emulator.current(), Texts.get(37));
        Emulator.waitFor(() -> Emulator.current() instanceof FolderSelectForm, "the folder choice");
        item(Texts.get(27));
        tap("-Mix");
        Emulator.waitFor(() -> Emulator.file(FAV + "Mix/1002").isFile(), "the saved station");
        Thread.sleep(300);
        if (Emulator.current() instanceof Alert) {
            alert(Texts.get(60));
        }
        Emulator.waitFor(() -> Emulator.current() instanceof DetailForm, "the details again");
        Emulator.press(Emulator.current(), Texts.get(0));
        Emulator.waitFor(() -> Emulator.current() instanceof StationListForm, "the list");
        Emulator.press(item("Harbour Jazz"), Texts.get(37));
        alert(Texts.get(58));
        Emulator.press(Emulator.current(), Texts.get(83));
    }

    /** Job 14 in a folder: only its stations, titled with its name; Back returns to the root. */
    @Test
    public void t5_job14_openAFolder() throws Exception {
        favourites();
        folder("Mix");
        item("Harbour Jazz");
        assertNull(find("Loopback Rock"));
        Emulator.press(Emulator.current(), Texts.get(0));
        Emulator.waitFor(() -> Texts.get(27).equals(Emulator.current().getTitle()), "Favourites");
        assertEquals("[1]", item("Mix").getSubLabel());
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 19: from the root, screen 7 offers only the other folders; the file moves. */
    @Test
    public void t6_job19_moveAStation() throws Exception {
        favourites();
        Emulator.press(item("Loopback Rock"), Texts.get(48));
        Emulator.waitFor(() -> Emulator.current() instanceof FolderSelectForm, "the folder choice");
        assertNull(find(Texts.get(27)));
        tap("-Mix");
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm && find("Loopback Rock") == null, "the station moved");
        assertEquals("[2]", item("Mix").getSubLabel());
        assertTrue(Emulator.file(FAV + "Mix/1001").isFile());
        assertFalse(Emulator.file(FAV + "1001").exists());
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 16, with the same name rules. */
    @Test
    public void t7_job16_renameAFolder() throws Exception {
        favourites();
        Emulator.press(item("Mix"), Texts.get(53));
        name("a/b");
        alert(Texts.get(17));
        name("Jazz");
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm, "Favourites");
        item("Jazz");
        assertTrue(Emulator.file(FAV + "Jazz/1002").isFile());
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 18, inside a folder, after the T74 confirmation. */
    @Test
    public void t8_job18_deleteAStation() throws Exception {
        favourites();
        folder("Jazz");
        Emulator.press(item("Harbour Jazz"), Texts.get(56));
        confirm(Texts.get(74));
        Emulator.waitFor(() -> find("Harbour Jazz") == null, "the station gone");
        assertFalse(Emulator.file(FAV + "Jazz/1002").exists());
        item("Loopback Rock");
        Emulator.press(Emulator.current(), Texts.get(0));
        Emulator.waitFor(() -> Texts.get(27).equals(Emulator.current().getTitle()), "Favourites");
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    /** Job 17: after the T75 confirmation the folder goes with its stations. */
    @Test
    public void t9_job17_deleteAFolder() throws Exception {
        favourites();
        Emulator.press(item("Jazz"), Texts.get(41));
        confirm(Texts.get(75));
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm && find("Jazz") == null, "the folder gone");
        assertFalse(Emulator.file(FAV + "Jazz").exists());
        Emulator.press(Emulator.current(), Texts.get(0));
    }

    static void stationList(String genre) throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
        Emulator.press(Emulator.current(), Texts.get(54));
        Emulator.waitFor(() -> Emulator.current() instanceof MainMenuForm, "the station menu");
        tap(Texts.get(45));
        Emulator.waitFor(() -> Emulator.current() instanceof TypeListForm, "the genres");
        tap(genre);
        Emulator.waitFor(() -> Emulator.current() instanceof StationListForm, "the station list");
    }

    static void favourites() throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof PlayerForm, "the player");
        Emulator.press(Emulator.current(), Texts.get(43));
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm, "Favourites");
    }

    static void folder(String name) throws Exception {
        tap(name);
        Emulator.waitFor(() -> Emulator.current() instanceof FavouriteForm && name.equals(Emulator.current().getTitle()), name);
    }

    static void name(String name) throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof TextBox, "the name box");
        TextBox box = (TextBox) Emulator.current();
        box.setString(name);
        Emulator.press(box, Texts.get(7));
    }

    static void alert(String text) throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof Alert && text.equals(((Alert) Emulator.current()).getString()), text);
        Displayable a = Emulator.current();
        Emulator.press(a, "OK");
        Emulator.waitFor(() -> Emulator.current() != a, "the alert to close");
    }

    static void confirm(String text) throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof Alert && text.equals(((Alert) Emulator.current()).getString()), text);
        Emulator.press(Emulator.current(), Texts.get(15));
    }

    /** The list row so labelled, once the form has filled its list. */
    static ChannelItem item(String label) {
        Emulator.waitFor(() -> find(label) != null, label);
        return find(label);
    }

    static ChannelItem find(String label) {
        Displayable d = Emulator.current();
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
            if (((Form) d).get(i) instanceof ChannelItem && label.equals(((ChannelItem) ((Form) d).get(i)).getLabel())) {
                return (ChannelItem) ((Form) d).get(i);
            }
        }
        return null;
    }

    /** A tap on the row (the touch screen's select). */
    static void tap(String label) throws Exception {
        Emulator.tap(item(label), 1, 1);
    }
}
