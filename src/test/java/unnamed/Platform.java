package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Records what the MIDlet asks of the phone: platformRequest URLs, and exits (notifyDestroyed is answered
 * with Exit, thrown back to the caller, so the MIDlet stays loaded for the next test).
 */
final class Platform {
    static final List<String> requests = new Vector<String>();

    static final class Exit extends RuntimeException {
    }

    interface Action {
        void run() throws Exception;
    }

    private Platform() {
    }

    static void record() {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                    } else if (m.getName().equals("notifyDestroyed")) {
                        throw new Exit();
                    }
                    return m.invoke(emulator, args);
                }));
    }

    /** The select key on an item: its default command (MicroEmulator leaves it out of the item's commands). */
    static void select(Item item) throws Exception {
        Field f = Item.class.getDeclaredField("defaultCommand");
        f.setAccessible(true);
        Method m = Item.class.getDeclaredMethod("getItemCommandListener");
        m.setAccessible(true);
        Emulator.onUi(() -> ((ItemCommandListener) m.invoke(item)).commandAction((Command) f.get(item), item));
    }

    /** True when the action ends in the MIDlet's exit. */
    static boolean exits(Action action) throws Exception {
        try {
            action.run();
        } catch (Exit e) {
            return true;
        }
        return false;
    }

    /** The labels of the soft keys and menu entries on the displayable. */
    static List<String> labels(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        List<String> labels = new Vector<String>();
        for (Object c : (Vector) m.invoke(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Presses the labelled command on the current screen and waits for the screen of that class. */
    static Displayable press(String label, Class<?> next) throws Exception {
        Emulator.press(Emulator.current(), label);
        return shown(next);
    }

    static Displayable shown(Class<?> type) {
        Emulator.waitFor(() -> type.isInstance(Emulator.current()), type.getSimpleName());
        return Emulator.current();
    }

    /** A tap on an item, as the touch screen gives it. */
    static void tap(Item item) throws Exception {
        Emulator.tap(item, 1, 1);
    }

    static String lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }
}
