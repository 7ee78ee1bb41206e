/*
 * Base for untitled forms that track whether they are on screen through the Nokia visibility
 * listener registered in the constructor. hideNotify clears the visible flag, while showNotify
 * sets it and calls the subclass's onShown. Subclasses also supply update and the command
 * handlers.
 */
package unnamed;

import com.nokia.mid.ui.lcdui.LCDUIUtils;
import com.nokia.mid.ui.lcdui.VisibilityListener;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class VisibilityForm extends Form implements VisibilityListener, CommandListener, ItemCommandListener {
	protected boolean visible = true;

	public VisibilityForm() {
		super(null);

		LCDUIUtils.setVisibilityListener(this, this);
	}

	public abstract void update();

	public abstract void onShown();

	public void hideNotify(final Display d, final Displayable next) {
		visible = false;
	}

	public void showNotify(final Display d, final Displayable prev) {
		LogWriter.logMessage("showNtify called...");
		visible = true;
		if (visible) {
			onShown();
			LogWriter.logMessage("Set cur.");

		}
	}
}
