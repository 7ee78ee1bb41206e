/*
 * Provides text entry for searches in two modes, chosen by RadioControl.isQuickSearch. In quick
 * search, a non-empty entry becomes the quick-search filter and shows screen 12 or 11, depending
 * on searchMode. Otherwise, a non-empty entry is stored as the last search text, a progress
 * message is shown and a SearchTask thread starts. Back sets a closing flag that turns every later
 * command into a no-op, then shows screen 2, 3 or 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * <p>Text box for entering a search string.</p>
 *
 */
public final class SearchScreen extends TextBox implements CommandListener {

	private Command searchCommand;
	
	private Command backCommand;

	private Thread searchThread;

	private boolean closing;
	 
	public SearchScreen() {
		// Empty title and text, at most 20 characters, constraint 0 so any text is accepted.
		super("", "", 20, 0);
		//Set the screen title and remember it
	    final String theTitle = com.nokia.mid.appl.ira.Texts.get(32);
	    setTitle(theTitle);
	    RadioControl.savedTitle = theTitle;
	    
	    searchCommand = new Command(
	            com.nokia.mid.appl.ira.Texts.get(10),
	            Command.OK,
	            0);

	    
	    backCommand = new Command(
	            com.nokia.mid.appl.ira.Texts.get(1),
	            Command.CANCEL,
	            0);

	    this.addCommand(searchCommand);
	    this.addCommand(backCommand);
	    this.setCommandListener(this);
	    
	    //Prefill the last search string
	    if (!RadioControl.isQuickSearch && RadioControl.lastSearchText != null) {
	      // Only a full search brings back the previous text; a quick search always starts empty.
	      this.insert(RadioControl.lastSearchText, 0);
	    }
	}
	
	public final void commandAction(final Command command,
	        final Displayable displayable) {
		// After back is pressed, commands are ignored, so no search can start while the screen is
		// leaving.
		if (closing) {
			return;
		}
		if (command == searchCommand) {
		    if (RadioControl.isQuickSearch) {
		        RadioControl.quickSearchFilter = getString();
		        if (RadioControl.quickSearchFilter != null
		            && RadioControl.quickSearchFilter.length() != 0) {
		            if (RadioControl.searchMode) {
		              RadioControl.showScreen(12);
		            } else {
		              RadioControl.showScreen(11);
		            }
		        }
		      } else {
		        // Set even when the entry is empty and no search starts.
		        RadioControl.fromSearch = true;
		        RadioControl.lastSearchText = getString();
		        if (RadioControl.lastSearchText != null
		            && RadioControl.lastSearchText.length() != 0) {
		        	
		          RadioControl.notifierHolder.showMessage(
		                //Show output message during the search
		                com.nokia.mid.appl.ira.Texts.get(91));
		          
		          searchThread = new Thread(new SearchTask(this));
		          searchThread.start(); //Launch worker
		        }
		      }
		} else if (command == backCommand) {
			closing = true;
		      LogWriter.logMessage("Search back...");
		      
		      if (RadioControl.isQuickSearch) {
		        if (RadioControl.searchMode) {
		          RadioControl.showScreen(2);
		        } else {
		          RadioControl.showScreen(3);
		        }
		      } else {
		        RadioControl.showScreen(1);
		      }	
		} 
	}

	/**
	 * Nulls the screen's search thread field and returns null.
	 */
	static Thread clearSearchThread(final SearchScreen screen, final Thread thread) {
		screen.searchThread = null;
		return null;
	}
 
}
