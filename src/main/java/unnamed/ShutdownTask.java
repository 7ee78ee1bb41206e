/*
 * Deletes the files in one configured directory, then clears Clock's thread reference.
 */
package unnamed;

import com.nokia.mid.appl.ira.RadioConfig;

final class ShutdownTask implements Runnable {

    ShutdownTask() {
    }

    public final void run() {
        Clock.deleteFiles(RadioConfig.directories[4]);
        Clock.setThread(null);
    }
}
