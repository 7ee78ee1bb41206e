/*
 * Runs a TypeListForm item action as a Runnable, calls the form's clear step after the action
 * returns, and restores the display if DataCache.stopped is set by then.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

final class CommandTask implements Runnable {
	 private final TypeListForm owner;
	 private final Command command;
	 private final Item item;
	 
	 CommandTask(final TypeListForm owner,
             final Command command,
             final Item item) {
		 this.owner	 = owner;
		 this.command = command;
		 this.item	 = item;
	 }

	 public final void run() {
		TypeListForm.handleItemAction(owner, command, item);
		TypeListForm.clearWorker(owner, null);
		if (DataCache.stopped ) {
			RadioControl.notifierHolder.restoreDisplay();
		}
	 }
}
