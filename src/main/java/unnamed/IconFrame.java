package unnamed;

import javax.microedition.lcdui.Image;

public final class IconFrame {
    private Image icon;
    private int frameIndex;

    public IconFrame(Image icon, int icon_index) {
        this.icon = icon;
        this.frameIndex = icon_index;
    }

    public final Image getIcon() {
        return icon;
    }

    public final void setIcon(Image it) {
        this.icon = it;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }
}
