/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui.lcdui), which cannot be had here.
 * Written from the callers in this project; see stubs/README section in the main README.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;

public interface DisplayStateListener {
    void displayActive(Display d);

    void displayInactive(Display d);
}
