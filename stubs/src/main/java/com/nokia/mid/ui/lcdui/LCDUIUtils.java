/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.lcdui), which cannot be had here.
 * Written from the callers in this project. The emulator's screens (the Screen stand-in)
 * report when they are shown and hidden, and the registered VisibilityListener of the
 * screen hidden and of the one shown hear of it, an Alert over a form hiding the form, as
 * on the phone. setCurrent(display, null, null) sends
 * the application to the background: the DisplayStateListener hears displayInactive,
 * and the phone's idle screen is shown; any key there brings the application back
 * (displayActive), as the phone's task switcher would.
 */
package com.nokia.mid.ui.lcdui;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LCDUIUtils {
    private static final Hashtable visibilityListeners = new Hashtable();
    private static final Hashtable stateListeners = new Hashtable();
    private static final Hashtable shownScreens = new Hashtable();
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
    }

    /** With a null displayable the application goes to the background. */
    public static void setCurrent(Display display, Displayable d, Displayable next) {
        if (d != null) {
            display.setCurrent(d);
            return;
        }
        background.put(display, Boolean.TRUE);
        DisplayStateListener l = (DisplayStateListener) stateListeners.get(display);
        if (l != null) {
            l.displayInactive(display);
        }
        display.setCurrent(new IdleScreen(display));
    }

    /** Brings the application back from the background, as the phone's task switcher does. */
    private static void bringToForeground(Display display) {
        if (background.remove(display) == null) {
            return;
        }
        DisplayStateListener l = (DisplayStateListener) stateListeners.get(display);
        if (l != null) {
            l.displayActive(display);
        }
    }

    /** Called by the emulator's screens (stubs' Screen) when one is shown, after the one before is hidden. */
    public static void screenShown(Display display, Displayable d) {
        Displayable hidden = (Displayable) shownScreens.get(display);
        if (hidden != d) {
            shownScreens.put(display, d);
            fire(display, hidden, d);
        }
    }

    /** Called by the emulator's screens (stubs' Screen) when one is hidden. */
    public static void screenHidden(Display display, Displayable d) {
        if (shownScreens.get(display) == d) {
            shownScreens.remove(display);
            fire(display, d, null);
        }
    }

    private static void fire(Display display, Displayable hidden, Displayable shown) {
        try {
            VisibilityListener l;
            if (hidden != null && (l = (VisibilityListener) visibilityListeners.get(hidden)) != null) {
                l.hideNotify(display, shown);
            }
            if (shown != null && (l = (VisibilityListener) visibilityListeners.get(shown)) != null) {
                l.showNotify(display, hidden);
            }
        } catch (RuntimeException e) {
            e.printStackTrace(); // as the phone does: a failing callback is reported, the next ones still come
        }
    }

    /** The phone's idle screen while the application is in the background. */
    private static final class IdleScreen extends Canvas {
        private final Display display;

        IdleScreen(Display display) {
            this.display = display;
        }

        protected void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.drawString("In the background.", 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("Press a key to return.", 2, 20, Graphics.TOP | Graphics.LEFT);
        }

        protected void keyPressed(int keyCode) {
            bringToForeground(display);
        }

        protected void pointerPressed(int x, int y) {
            bringToForeground(display);
        }
    }
}
