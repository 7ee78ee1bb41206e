/*
 * Stand-in for MicroEmulator's Screen, placed before MicroEmulator on the classpath; its behaviour
 * rewritten from its bytecode, plus what MicroEmulator 2.0.4 leaves out for a Form on a touch screen.
 * Its Form passes no pointer event to its items and never calls CustomItem.showNotify/hideNotify, so
 * no list row could be tapped and no banner animated. Here a press on a Form goes to the CustomItem
 * under it (in the item's content coordinates, laid out as Form paints its items), and its drags and
 * release to that same item, which gets the focus and whose own commands join the menu (MicroEmulator
 * shows only the screen's), as they are now: when they change, the menu follows, and when the row
 * leaves the Form (MicroEmulator keeps the index, and ignores Display.setCurrentItem), the row now at
 * its index (or the last, or none) takes the focus. A drag also scrolls the Form. The Form's CustomItems
 * are notified when the Form is shown and hidden, and so is the Nokia UI stand-in (LCDUIUtils), for
 * its visibility listeners.
 */
package javax.microedition.lcdui;

public abstract class Screen extends Displayable {
    private CustomItem pressed;
    private int pressTop;
    private int lastY;
    private Item focused;
    private java.util.Vector rowCommands = new java.util.Vector();

    Screen(String title) {
        super(title);
    }

    void scroll(int gameAction) {
        viewPortY += traverse(gameAction, viewPortY, viewPortY + viewPortHeight);
        repaint();
    }

    abstract int traverse(int gameAction, int top, int bottom);

    void keyPressed(int keyCode) {
        int a = Display.getGameAction(keyCode);
        if (a == Canvas.UP || a == Canvas.DOWN) {
            scroll(a);
        }
    }

    void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    final void paint(Graphics g) {
        int y = 0;
        currentDisplay.setScrollUp(viewPortY != 0);
        g.setGrayScale(255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setGrayScale(0);
        if (getTicker() != null) {
            y += getTicker().paintContent(g);
        }
        g.translate(0, y);
        int top = y;
        StringComponent title = new StringComponent(getTitle());
        y += title.paint(g) + 1;
        g.drawLine(0, title.getHeight(), getWidth(), title.getHeight());
        g.translate(0, y - top);
        top = y;
        g.setClip(0, 0, getWidth(), getHeight() - y);
        g.translate(0, -viewPortY);
        y += paintContent(g);
        g.translate(0, viewPortY);
        currentDisplay.setScrollDown(y - viewPortY > getHeight());
        g.translate(0, -top);
    }

    abstract int paintContent(Graphics g);

    /** Form calls this when a row goes or a row's commands change: the menu follows the row at the focused index. */
    void repaint() {
        if (focused != null) {
            focus((Form) this, Math.min(((Form) this).focusItemIndex, ((Form) this).numOfItems - 1));
        }
        super.repaint();
    }

    void showNotify() {
        viewPortY = 0;
        super.showNotify();
        notifyItems(true);
        com.nokia.mid.ui.lcdui.LCDUIUtils.screenShown(currentDisplay, this);
    }

    void hideNotify() {
        super.hideNotify();
        notifyItems(false);
        com.nokia.mid.ui.lcdui.LCDUIUtils.screenHidden(currentDisplay, this);
    }

    private void notifyItems(boolean show) {
        for (int i = 0; this instanceof Form && i < ((Form) this).numOfItems; i++) {
            Item it = ((Form) this).items[i];
            if (it instanceof CustomItem) {
                if (show) {
                    ((CustomItem) it).showNotify();
                } else {
                    ((CustomItem) it).hideNotify();
                }
            }
        }
    }

    void pointerPressed(int x, int y) {
        pressed = null;
        lastY = y;
        int top = (getTicker() == null ? 0 : getTicker().getHeight()) + new StringComponent(getTitle()).getHeight() + 1;
        if (y < top || !(this instanceof Form)) {
            return;
        }
        Form f = (Form) this;
        top -= viewPortY;
        for (int i = 0; i < f.numOfItems; i++) {
            top += f.items[i].getHeight();
            if (y < top) {
                focus(f, i);
                if (f.items[i] instanceof CustomItem) {
                    pressed = (CustomItem) f.items[i];
                    pressTop = top - pressed.height;
                    pressed.pointerPressed(x, y - pressTop);
                }
                return;
            }
        }
    }

    /** Row i (none when -1) gets the focus, and its own commands join the menu in place of the last row's. */
    private void focus(Form f, int i) {
        f.focusItemIndex = i;
        focused = i < 0 ? null : f.items[i];
        java.util.Vector now = new java.util.Vector();
        for (int k = 0; focused != null && k < focused.commands.size(); k++) {
            now.addElement(((Command) focused.commands.elementAt(k)).getItemCommand(focused));
        }
        if (now.equals(rowCommands)) {
            return;
        }
        for (int k = 0; k < rowCommands.size(); k++) {
            ui.removeCommandUI(((Command) rowCommands.elementAt(k)).ui);
        }
        for (int k = 0; k < now.size(); k++) {
            ui.addCommandUI(((Command) now.elementAt(k)).ui);
        }
        rowCommands = now;
    }

    void pointerDragged(int x, int y) {
        if (this instanceof Form) {
            int h = 0;
            for (int i = 0; i < ((Form) this).numOfItems; i++) {
                h += ((Form) this).items[i].getHeight();
            }
            viewPortY = Math.max(0, Math.min(viewPortY + lastY - y, h - viewPortHeight));
            lastY = y;
            repaint();
        }
        if (pressed != null) {
            pressed.pointerDragged(x, y - pressTop);
        }
    }

    void pointerReleased(int x, int y) {
        CustomItem c = pressed;
        pressed = null;
        if (c != null) {
            c.pointerReleased(x, y - pressTop);
        }
    }
}
