/*
 * Runs a GenreListScreen item command as a Runnable, then calls the screen's clear step once the
 * handler has returned; if DataCache.stopped is set by then, quick search is flagged and the
 * display restored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * Runs an item command of GenreListScreen in the background.
 */
final class ChoiceCommandTask implements Runnable {

	private final GenreListScreen owner;
	private final Command command;
	private final Item item; 
	  
	  ChoiceCommandTask(final GenreListScreen theOwner,
	             final Command theCommand,
	             final Item theItem) {
	    this.owner	 = theOwner;
	    this.command = theCommand;
	    this.item	 = theItem;
	  }

	  public final void run() {
		GenreListScreen.handleItemCommand(owner, command, item);
		GenreListScreen.clearLoadThread(owner, null);

	    if (DataCache.stopped) {
	      RadioControl.isQuickSearch = true;
	      RadioControl.notifierHolder.restoreDisplay();
	    }
	  }
	}
