/*
 * Stand-in for MicroEmulator's Alert, placed before MicroEmulator on the classpath. MIDP lets an
 * Alert take a non-interactive, unlabelled Gauge that no screen owns as its activity indicator;
 * MicroEmulator 2.0.4 also requires the gauge's unset preferred size to read -1, which its Gauge
 * never sets, so every indicator was refused with IllegalArgumentException. And MicroEmulator shows
 * an Alert at once but queues Display.setCurrent(Displayable), so a screen set just before the alert
 * covered it; the alert is shown again over that screen. Everything else is MicroEmulator's behaviour.
 */
package javax.microedition.lcdui;

import org.microemu.device.DeviceFactory;

public class Alert extends Screen {
    public static final int FOREVER = -2;
    public static final Command DISMISS_COMMAND = new Command("OK", Command.OK, 0);
    static Displayable nextDisplayable;
    static CommandListener defaultListener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            d.currentDisplay.setCurrent(nextDisplayable);
        }
    };
    ImageStringItem alertContent;
    AlertType type;
    int time;
    Gauge indicator;
    private boolean shownAgain;

    public Alert(String title) {
        this(title, null, null, null);
    }

    public Alert(String title, String text, Image image, AlertType type) {
        super(title);
        super.setUI(DeviceFactory.getDevice().getUIFactory().createAlertUI(this));
        setTimeout(getDefaultTimeout());
        setString(text);
        setImage(image);
        setType(type);
        super.addCommand(DISMISS_COMMAND);
        super.setCommandListener(defaultListener);
    }

    public void addCommand(Command c) {
        if (c != DISMISS_COMMAND) {
            super.addCommand(c);
            super.removeCommand(DISMISS_COMMAND);
        }
    }

    public void removeCommand(Command c) {
        if (c != DISMISS_COMMAND) {
            super.removeCommand(c);
            if (getCommands().size() == 0) {
                super.addCommand(DISMISS_COMMAND);
            }
        }
    }

    public int getDefaultTimeout() {
        return FOREVER;
    }

    public String getString() {
        return alertContent.getText();
    }

    public int getTimeout() {
        return time;
    }

    public AlertType getType() {
        return type;
    }

    public void setType(AlertType type) {
        this.type = type;
        repaint();
    }

    public void setCommandListener(CommandListener l) {
        super.setCommandListener(l == null ? defaultListener : l);
    }

    public Image getImage() {
        return alertContent.getImage();
    }

    public void setImage(Image img) {
        if (alertContent == null) {
            alertContent = new ImageStringItem(null, img, null);
        }
        alertContent.setImage(img != null && img.isMutable() ? Image.createImage(img) : img);
        repaint();
    }

    public Gauge getIndicator() {
        return indicator;
    }

    public void setIndicator(Gauge g) {
        // Unlike MIDP, which also refuses a gauge whose preferred width or height is locked, this
        // check leaves preferred size out, so any gauge that passes the other tests is accepted.
        if (g != null && (g.getLayout() != 0 || g.getLabel() != null || g.commandListener != null
                || g.isInteractive() || g.getOwner() != null || !g.commands.isEmpty())) {
            throw new IllegalArgumentException("This gauge cannot be added to an Alert");
        }
        if (indicator != null) {
            indicator.setOwner(null);
        }
        if (g != null) {
            g.setOwner(this);
        }
        indicator = g;
        repaint();
    }

    public void setString(String text) {
        if (alertContent == null) {
            alertContent = new ImageStringItem(null, null, text);
        }
        alertContent.setText(text);
        repaint();
    }

    public void setTimeout(int t) {
        if (t != FOREVER && t <= 0) {
            throw new IllegalArgumentException();
        }
        time = t != FOREVER && getCommands().size() > 1 ? FOREVER : t;
    }

    int paintContent(Graphics g) {
        return alertContent.paint(g);
    }

    void showNotify() {
        super.showNotify();
        viewPortY = 0;
        final Display d = currentDisplay;
        if (shownAgain) {
            shownAgain = false;
        } else if (d != null) {
            d.callSerially(new Runnable() {
                public void run() {
                    Displayable now = d.getCurrent();
                    if (now != Alert.this && !(now instanceof Alert)) {
                        shownAgain = true;
                        d.setCurrent(Alert.this, now);
                    }
                }
            });
        }
    }

    int traverse(int gameKeyCode, int top, int bottom) {
        Font f = Font.getDefaultFont();
        if (gameKeyCode == Canvas.UP && top != 0) {
            return -f.getHeight();
        }
        if (gameKeyCode == Canvas.DOWN && bottom < alertContent.getHeight()) {
            return f.getHeight();
        }
        return 0;
    }
}
