/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.lcdui), which cannot be had here.
 * Written from the callers in this project. A watcher thread per Display follows
 * Display.getCurrent() and calls the registered VisibilityListener of the displayable
 * that is hidden and of the one that is shown. setCurrent(display, null, null) sends
 * the application to the background: the DisplayStateListener hears displayInactive,
 * and displayActive when a displayable is shown again.
 */
package com.nokia.mid.ui.lcdui;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class LCDUIUtils {
    private static final Hashtable visibilityListeners = new Hashtable();
    private static final Hashtable stateListeners = new Hashtable();
    private static final Hashtable watchers = new Hashtable();
    private static final Hashtable background = new Hashtable();

    private LCDUIUtils() {
    }

    public static void setVisibilityListener(Displayable d, VisibilityListener l) {
        if (l == null) {
            visibilityListeners.remove(d);
        } else {
            visibilityListeners.put(d, l);
        }
    }

    public static void setDisplayStateListener(Display display, DisplayStateListener l) {
        if (l == null) {
            stateListeners.remove(display);
        } else {
            stateListeners.put(display, l);
        }
        watch(display);
    }

    /** With a null displayable the application goes to the background. */
    public static void setCurrent(Display display, Displayable d, Displayable next) {
        watch(display);
        if (d != null) {
            display.setCurrent(d);
            return;
        }
        synchronized (background) {
            background.put(display, display.getCurrent() == null ? (Object) Boolean.TRUE : display.getCurrent());
        }
        DisplayStateListener l = (DisplayStateListener) stateListeners.get(display);
        if (l != null) {
            l.displayInactive(display);
        }
    }

    /** True while the application is in the background. */
    public static boolean isInBackground(Display display) {
        return background.containsKey(display);
    }

    /** Brings the application back from the background, as the phone's task switcher does. */
    public static void bringToForeground(Display display) {
        if (background.remove(display) == null) {
            return;
        }
        DisplayStateListener l = (DisplayStateListener) stateListeners.get(display);
        if (l != null) {
            l.displayActive(display);
        }
    }

    private static synchronized void watch(final Display display) {
        if (watchers.containsKey(display)) {
            return;
        }
        Thread t = new Thread("LCDUIUtils visibility") {
            public void run() {
                Displayable shown = null;
                while (true) {
                    Displayable now = display.getCurrent();
                    if (now != shown) {
                        try {
                            fire(display, shown, now);
                        } catch (RuntimeException e) {
                            e.printStackTrace(); // as the phone does: a failing callback is reported, the next ones still come
                        }
                        shown = now;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        watchers.put(display, t);
        t.start();
    }

    private static void fire(Display display, Displayable hidden, Displayable shown) {
        VisibilityListener l;
        if (hidden != null && (l = (VisibilityListener) visibilityListeners.get(hidden)) != null) {
            l.hideNotify(display, shown);
        }
        if (shown != null && (l = (VisibilityListener) visibilityListeners.get(shown)) != null) {
            l.showNotify(display, hidden);
        }
    }
}
