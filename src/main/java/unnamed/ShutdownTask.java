package unnamed;

import com.nokia.mid.appl.ira.Config;

final class ShutdownTask implements Runnable {

    ShutdownTask() {
    }

    public final void run() {
        AppInfo.processRequest(Config.values[4]);
        AppInfo.setThread((Thread) null);
    }
}
