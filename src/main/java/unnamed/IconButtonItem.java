/*
 * Draws a fixed-height button showing localized text 44 centered over a background image. It calls
 * refresh on its StationInfoForm when a pointer is released less than 30 pixels vertically from
 * where it was pressed.
 */
package unnamed;

import com.nokia.mid.appl.ira.RadioConfig;
import com.nokia.mid.appl.ira.Texts;

import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IconButtonItem extends CustomItem {
	private Image background;

	private int height;
	private int width;

	private boolean focused;

	/**
	 * Y of the last press, compared on release so a vertical drag does not count as a tap.
	 */
	private int pressY;

	private StationInfoForm listener;

	public 
	IconButtonItem(final StationInfoForm theListener, final int theWidth, final int indexLine1) {
		super("");
		listener = theListener;
		width	= theWidth;
		// Fixed at 50 pixels and reported as both the minimum and the preferred content height.
		height   = 50;

		try {
			// On failure only the stack trace is printed, and construction continues.
			background = Image.createImage("/icons/ovibg.png");
		} catch (IOException e) {
			e.printStackTrace();
	    }
	  }
	
	protected final void pointerPressed(final int x, final int y) {
		pressY = y;
	    super.pointerPressed(x, y);
	}
	
	protected final void pointerReleased(final int x, final int y) {
		int deltaY = Math.abs(y - pressY);
		// Example: a press at y 10 and a release at 35 gives 25, so refresh runs; a release at 45
		// gives 35, and it does not.
		if (deltaY < 30) {
			listener.refresh();
		}
		super.pointerReleased(x, y);
	}
	
	protected final void paint(final Graphics g, final int theWidth, final int theHeight) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		String text = Texts.get(44);
		g.setFont(RadioConfig.titleFont);
		int stringWidth = RadioConfig.titleFont.stringWidth(text);
		int x = (width - stringWidth) / 2; // Centered horizontally
	    int y = (theHeight - RadioConfig.titleFont.getHeight()) / 2;
	    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	protected final boolean traverse(final int dir,
	        final int visWidth,
	        final int visHeight,
	        final int[] visRect_inout) {
		// The first traversal into the item only takes focus and keeps it on this item; later
		// traversals use the default handling.
		if (!focused) {
			focused = true;
			return true;
		}

	    return super.traverse(dir, visWidth, visHeight, visRect_inout);
	  }
	
	protected final void traverseOut() {
		focused = false;
		super.traverseOut();
	}
	
	protected final int getMinContentHeight() {
		return height;
	}
	
	protected final int getMinContentWidth() {
		return width;
	}
	
	protected final int getPrefContentHeight(final int width) {
		return height;
	}
	
	protected final int getPrefContentWidth(final int height) {
		return width;
	}
	
}
