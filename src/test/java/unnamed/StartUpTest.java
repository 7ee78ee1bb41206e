package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.nokia.mid.appl.ira.RadioConfig;

/** Job 1 (start up) and the first start's privacy notice (job 2). */
public class StartUpTest {
    @Test
    public void firstStartMakesItsDirectoriesAndRecordStoreAndShowsThePrivacyNotice() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> Emulator.current() instanceof PrivacyForm, "the privacy notice");
        // Only the first 11 entries are checked; entries 14 and 15 are used as files in other
        // tests.
        for (int i = 0; i < 11; i++) {
            assertTrue(RadioConfig.directories[i], Emulator.file(RadioConfig.directories[i]).isDirectory());
        }
        RecordStore rs = RecordStore.openRecordStore("IRApp", false);
        // Record IDs start at 1, so records 1 to 3 are read below.
        assertTrue(rs.getNumRecords() >= 3);
        // the defaults: volume 9, an empty IRID, idle (0), each record holding its own value only
        assertArrayEquals(new byte[] {0, 0, 0, 9}, rs.getRecord(1));
        assertArrayEquals(new byte[] {0, 0}, rs.getRecord(2));
        assertArrayEquals(new byte[8], rs.getRecord(3));
        rs.closeRecordStore();
    }
}
