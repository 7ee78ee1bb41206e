/*
 * Runs an update check off the UI thread: it hands the running midlet to SelfUpdater and requests
 * update info. Once the updater reports finished, it either warns and resets the updater when no
 * non-empty version came back, or offers the update as a choice tied to the screen. It then
 * records the check time and clears the screen's update thread.
 */
package unnamed;

import com.nokia.mid.appl.ira.InternetRadio;
import com.nokia.mid.appl.ira.Texts;

 final class BackgroundRefresh  implements Runnable {

    private final MainScreen screen;
    

    BackgroundRefresh(MainScreen screen) {
        this.screen = screen;
    }
    
    public final void run() {
        SelfUpdater.getInstance();
        SelfUpdater.setMidlet(InternetRadio.instance);
        UpdateInfo updinfo = SelfUpdater.getInstance().requestUpdateInfo(false);
        if (SelfUpdater.getInstance().isFinished()) {
            if (updinfo == null || updinfo.getVersion() == null || updinfo.getVersion().length() == 0) {
                RadioControl.notifierHolder.showWarning(Texts.get(70));
                SelfUpdater.getInstance().reset();
            } else {
                RadioControl.notifierHolder.showChoice(Texts.get(77), screen);
            }
        }
        Clock.setLastCheckTime(System.currentTimeMillis());
        MainScreen.clearUpdateThread(screen, null);
    }

}
