package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.appl.ira.InternetRadio;

import stubs.isds.IsdsServer;

/** Runs the MIDlet in MicroEmulator's headless mode, in this JVM, against the replacement server. */
final class Emulator {
    static IsdsServer server;
    static File home;

    private Emulator() {
    }

    /** Starts the server and the MIDlet with the shipped JAD, its server URLs pointed at the server's port. */
    static void start(String... extraJadLines) throws Exception {
        // A fresh home for each run, so record stores and the emulator's file system start empty.
        home = Files.createTempDirectory("ira-home").toFile();
        System.setProperty("user.home", home.getPath());
        // Fixed device properties, set before the MIDlet starts.
        System.setProperty("fileconn.dir.private", "file:///c/private/");
        System.setProperty("com.nokia.mid.imei", "004400123456789");
        System.setProperty("com.nokia.mid.mnc", "01");
        System.setProperty("com.nokia.mid.networkID", "Test Network");
        System.setProperty("microedition.platform", "Nokia-Emulator");
        System.setProperty("wireless.messaging.sms.smsc", "+440000000000");
        server = IsdsServer.start(0);
        server.setUpdate(null); // tests that want an update offered set it
        // The JAD's fixed server port is replaced by the port the server reports. Extra lines are
        // appended one per line.
        String jadText = new String(Files.readAllBytes(Paths.get("src/main/jad/InternetRadio.jad")), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8642", "127.0.0.1:" + server.getPort()) + String.join("\n", extraJadLines) + "\n";
        File jad = new File(home, "InternetRadio.jad");
        Files.write(jad.toPath(), jadText.getBytes(StandardCharsets.UTF_8));
        // The system class loader lets the MIDlet share statics such as RadioControl and
        // InternetRadio.instance with the tests.
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "com.nokia.mid.appl.ira.InternetRadio", "--propertiesjad", jad.getPath()});
        waitFor(() -> current() != null, "the first screen");
    }

    /** The file under the emulator's file system for a file:/// URL. */
    static File file(String url) {
        return new File(home, ".microemulator/filesystem/" + url.substring("file:///".length()));
    }

    static Displayable current() {
        // null before the MIDlet exists and after it has exited.
        return InternetRadio.instance == null || exited() ? null : Display.getDisplay(InternetRadio.instance).getCurrent();
    }

    /** True once the MIDlet has been destroyed (MicroEmulator then shows its launcher). */
    static boolean exited() {
        return MIDletBridge.getMIDletContext(InternetRadio.instance) == null;
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 50 ms for up to 20 s. The failure names what was awaited and the screen
        // showing then.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Displayable d = current();
                throw new AssertionError("timed out waiting for " + what + "; showing " + (d == null ? null : d.getTitle())
                        + (d instanceof Alert ? ": " + ((Alert) d).getString() : ""));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    interface UiAction {
        void run() throws Exception;
    }

    /** Runs the action as a key, tap or command of the user's (here on the test's thread, as MicroEmulator's own input does not wait for the screen's events). */
    static void onUi(UiAction action) throws Exception {
        try {
            action.run();
        } catch (InvocationTargetException e) {
            // Unwraps reflection's wrapper so a test sees the application's own exception. A cause
            // that is an Error stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Presses the soft key or menu entry labelled so on the displayable, as the user does. */
    static void press(Displayable d, String label) throws Exception {
        // The command list and listener are read by reflection with access checks turned off.
        Command c = find((Vector) call(Displayable.class, d, "getCommands"), label, d);
        onUi(() -> ((CommandListener) call(Displayable.class, d, "getCommandListener")).commandAction(c, d));
    }

    /** Presses the item's command labelled so (the list row's own menu entry). */
    static void press(Item item, String label) throws Exception {
        // Items keep their commands in a private field.
        Field f = Item.class.getDeclaredField("commands");
        f.setAccessible(true);
        Command c = find((Vector) f.get(item), label, item);
        onUi(() -> ((ItemCommandListener) call(Item.class, item, "getItemCommandListener")).commandAction(c, item));
    }

    /** Presses and releases a key on a canvas. */
    static void key(Displayable canvas, int keyCode) throws Exception {
        // Both press and release are sent, because a screen may act on either.
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            Method m = Canvas.class.getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            onUi(() -> m.invoke(canvas, keyCode));
        }
    }

    /** A tap at (x, y) on a list row (CustomItem) or a canvas, as the touch screen gives it. */
    static void tap(Object target, int x, int y) throws Exception {
        Class<?> type = target instanceof CustomItem ? CustomItem.class : Canvas.class;
        for (String name : new String[] {"pointerPressed", "pointerReleased"}) {
            // The method is looked up on the base class, and invoking it still runs the subclass's
            // override.
            Method m = type.getDeclaredMethod(name, int.class, int.class);
            m.setAccessible(true);
            onUi(() -> m.invoke(target, x, y));
        }
    }

    private static Command find(Vector commands, String label, Object where) {
        // A null list counts as empty. The first command whose label or long label matches wins.
        for (int i = 0; commands != null && i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                return c;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + where);
    }

    private static Object call(Class<?> type, Object target, String name) throws Exception {
        Method m = type.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
