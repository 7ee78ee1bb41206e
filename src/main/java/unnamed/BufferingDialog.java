/*
 * Shows modal alerts over RadioControl.currentForm: a busy indicator that runs without end, a 0 to
 * 100 buffering gauge, plain messages, warnings and a yes/no choice. Each alert returns to
 * currentForm when it closes, and all but the titled message take their title from
 * RadioControl.savedTitle. Buffering runs in this order: showBuffering, then any number of
 * updateBuffering calls that copy RadioControl.downloadPercent into the gauge, then hideBuffering
 * or restoreDisplay. commandAction handles the alerts' commands. Stop and cancel set
 * DataCache.stopped and leave the alert with a blank back command, while yes and no pass the
 * answer to the listener stored by showChoice.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import com.nokia.mid.appl.ira.Texts;

public final class BufferingDialog implements CommandListener {
    /**
     * Listener stored by showChoice. The yes and no commands call it, so they depend on showChoice
     * having run first.
     */
    private PlaybackListener callback;
    private Command yesCommand = new Command(Texts.get(15), Command.OK, 0);
    private Command noCommand = new Command(Texts.get(6), Command.CANCEL, 0);
    /**
     * Stop and cancel-buffering have the same label but are separate objects, and commandAction
     * tells them apart only by identity.
     */
    private Command stopCommand = new Command(Texts.get(1), Command.CANCEL, 0);
    private Command cancelBufferingCommand = new Command(Texts.get(1), Command.CANCEL, 0);
    private Display display;
    private Gauge gauge;
    /**
     * True from showBuffering until hideBuffering or restoreDisplay clears it.
     */
    public boolean buffering;
    /**
     * Both alerts are kept so commandAction can change their text and swap their command. They are
     * set to null once that is done.
     */
    private Alert busyAlert;
    private Alert bufferAlert;

    public BufferingDialog(Display display) {
        this.display = display;
    }

    public final void showBusy(String message) {
        busyAlert = new Alert(null);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        busyAlert.setIndicator(gauge);
        busyAlert.setTimeout(Alert.FOREVER);
        busyAlert.addCommand(stopCommand);
        busyAlert.setCommandListener(this);
        busyAlert.setTitle(RadioControl.savedTitle);
        busyAlert.setString(message);
        display.setCurrent(busyAlert, RadioControl.currentForm);
    }

    public final void showBuffering(String message) {
        buffering = true;
        // Reset so the gauge starts empty. The gauge runs from 0 to 100, so a downloadPercent of
        // 40 fills 40 of its 100 steps.
        RadioControl.downloadPercent = 0;
        bufferAlert = new Alert(Texts.get(87));
        gauge = new Gauge(null, false, 100, Gauge.CONTINUOUS_IDLE);

        bufferAlert.setIndicator(null);
        bufferAlert.setIndicator(gauge);
        bufferAlert.setTimeout(Alert.FOREVER);
        bufferAlert.addCommand(cancelBufferingCommand);

        bufferAlert.setTitle(RadioControl.savedTitle);
        bufferAlert.setCommandListener(this);
        bufferAlert.setString(message);
        display.setCurrent(bufferAlert, RadioControl.currentForm);
    }

    /**
     * After hideBuffering the gauge reference is null, so this call then does nothing.
     */
    public final void updateBuffering() {
        if (gauge != null) {
            gauge.setValue(RadioControl.downloadPercent);
        }
    }
    
    public final void hideBuffering() {
        LogWriter.logMessage("haddenBuffering() has been called.");
        display.setCurrent(RadioControl.currentForm);
        buffering = false;
        gauge = null;
    }

    public final void showMessage(String message) {
        Alert alert = new Alert(null);
        // No type and no timeout are set, so the alert closes after the platform's default time
        // and then returns to currentForm.
        alert.setType(null);
        alert.setTitle(RadioControl.savedTitle);
        alert.setString(message);
        display.setCurrent(alert, RadioControl.currentForm);
    }

    public final void showTitledMessage(String message, String title) {
        Alert alert = new Alert(null);
        alert.setType(null);
        alert.setTitle(title);
        alert.setString(message);
        display.setCurrent(alert, RadioControl.currentForm);
    }

    public final void showWarning(String message) {
        Alert alert = new Alert(null);
        alert.setType(AlertType.WARNING);
        alert.setTitle(RadioControl.savedTitle);
        alert.setString(message);
        display.setCurrent(alert, RadioControl.currentForm);
    }

    /**
     * A later call replaces the stored listener, even if an earlier choice has not been answered
     * yet.
     */
    public final void showChoice(String message, PlaybackListener c) {
        this.callback = c;
        Alert alert = new Alert(null);
        alert.setCommandListener(this);
        alert.setTitle(RadioControl.savedTitle);
        alert.addCommand(yesCommand);
        alert.addCommand(noCommand);
        alert.setTimeout(Alert.FOREVER);
        alert.setString(message);
        display.setCurrent(alert, RadioControl.currentForm);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == stopCommand) {
            LogWriter.logMessage("cancelGettingData is pressed......");
            DataCache.stopped = true;
            RadioControl.skipPending = true;
            busyAlert.setString(Texts.get(88));
            // The blank back command is added before stop is removed, so the alert keeps a command
            // of its own and the user can still close it after reading the cancelled text.
            Command oker = new Command("\u00a0", Command.BACK, 0);
            busyAlert.addCommand(oker);
            busyAlert.removeCommand(stopCommand);
            busyAlert = null;
        } else if (cmd == cancelBufferingCommand) {
            // Unlike stop, cancelling buffering also calls RadioControl.softStop and leaves
            // skipPending unchanged.
            DataCache.stopped = true;
            bufferAlert.setString(Texts.get(88));
            RadioControl.softStop(null);
            Command oker = new Command("\u00a0", Command.BACK, 0);
            bufferAlert.addCommand(oker);
            bufferAlert.removeCommand(cancelBufferingCommand);
            bufferAlert = null;
        } else if (cmd == yesCommand) {
            // The display goes back to the form first, then the answer is reported: true for yes,
            // false for no.
            display.setCurrent(RadioControl.currentForm);
            BufferingDialog.this.callback.onConfirm(true);
        } else if (cmd == noCommand) {
            display.setCurrent(RadioControl.currentForm);
            BufferingDialog.this.callback.onConfirm(false);
        }
    }

    public final void restoreDisplay() {
        buffering = false;
        display.setCurrent(RadioControl.currentForm);
        // savedTitle is refreshed from the form only when the form is a VisibilityForm and
        // showingPercent is false. Otherwise the earlier saved title stays.
        if (RadioControl.currentForm instanceof VisibilityForm) {
            if (!RadioControl.showingPercent) {
                RadioControl.savedTitle = RadioControl.currentForm.getTitle(); // refresh title
            }
        }
    }
}
