/*
 * Pairs an image with an integer delay. The image can be replaced later, but the delay is fixed
 * when the object is built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconFrame {
    private Image icon;
    private int delay;

    public IconFrame(Image icon, int delay) {
        this.icon = icon;
        this.delay = delay;
    }

    public final Image getIcon() {
        return icon;
    }

    public final void setIcon(Image it) {
        this.icon = it;
    }

    public final int getDelay() {
        return delay;
    }
}
