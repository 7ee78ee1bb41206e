/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.lcdui), which cannot be had here.
 * Written from the callers in this project.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public interface VisibilityListener {
    void showNotify(Display d, Displayable previous);

    void hideNotify(Display d, Displayable next);
}
