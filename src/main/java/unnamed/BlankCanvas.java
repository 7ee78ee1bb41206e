/*
 * A canvas whose paint method is empty, so it draws nothing of its own.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends Canvas {
    protected final void paint(Graphics g) {
    }
}
