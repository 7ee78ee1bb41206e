/*
 * Runs MainMenuForm.takeAction for one command and item on a background thread, then clears the
 * form's data-thread reference; if loading was stopped, it restores the display and saves the form
 * title as RadioControl.savedTitle.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

final class CommandItemTask implements Runnable {
    private final Command command;
    private final Item item;
    private final MainMenuForm form;

    CommandItemTask(MainMenuForm waitingForm, Command command, Item item) {
        this.form = waitingForm;
        this.command = command;
        this.item = item;
    }

    public final void run() {
        MainMenuForm.takeAction(this.form, this.command, this.item);
        MainMenuForm.clearDataThread(this.form, null);
        if(DataCache.stopped) {
            RadioControl.notifierHolder.restoreDisplay();
            RadioControl.savedTitle = this.form.getTitle();
        }
    }
}
