/*
 * Starts the emulator with a data size no free space can hold and checks that the start-up error
 * alert appears and that pressing its Texts.get(4) command exits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.nokia.mid.appl.ira.Texts;

/** Job 1's failure branch: too little free space for the application's data. */
public class StartUpFailureTest {
    @Test
    public void startWithoutRoomForItsDataShowsTheErrorWithExit() throws Exception {
        // The value is Long.MAX_VALUE, the largest long.
        Emulator.start("application-Data-Size: 9223372036854775807");
        Emulator.waitFor(() -> Emulator.current() instanceof Alert, "the start-up error");
        Alert alert = (Alert) Emulator.current();
        assertEquals(Texts.get(3), alert.getString());
        Emulator.press(alert, Texts.get(4));
        Emulator.waitFor(Emulator::exited, "exit");
    }
}
