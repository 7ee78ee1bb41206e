package unnamed;

import java.io.IOException;

import com.nokia.mid.appl.ira.Texts;

/**
 * Background thread to request search.
 */
final class SearchTask implements Runnable {

    /** Search screen that started this task. */
    private final SearchScreen form;

    /**
     * Constructor that initializes parent form for this thread.
     * 
     * @param theForm parent form
     */
    SearchTask(final SearchScreen theForm) {
        this.form = theForm;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // Get search results.
        final String searchingFor = Texts.get(32);
        RadioControl.listTitle = searchingFor;
        RadioControl.listingId = RadioControl.lastSearchText;
        LogWriter.logMessage("searchText is" + RadioControl.moveFileName);
        // Do the search and deal with the error message.
        try {
            // Cleared first so that a failed load leaves null instead of the previous results.
            RadioControl.stationResults = null;
            // Always requests page 1, with at most listSizeLimit entries.
            RadioControl.stationResults = DataCache.loadListing(RadioControl.searchUrl, RadioControl.lastSearchText, 1, RadioControl.listSizeLimit);
            RadioControl.pageNumber = 1;
            // If user has stopped caching, return now.
            if (DataCache.stopped) {
                RadioControl.notifierHolder.restoreDisplay();
                SearchScreen.clearSearchThread(form, null);
                return;
            }
        } catch (IOException eMsg) {
            // If user has stopped caching, return now.
            if (DataCache.stopped) {
                RadioControl.notifierHolder.restoreDisplay();
                SearchScreen.clearSearchThread(form, null);
                return;
            }
            String msg = eMsg.getMessage();
            LogWriter.logMessage("eMsg:" + msg);
            // Notify of some error happening.
            if (msg.equals("NoNetwork")) {
                RadioControl.notifierHolder.showWarning(Texts.get(16));
            } else if (msg.equals("NoData")) {
                // Go to the result screen.
                RadioControl.showScreen(3);
                // Indicate that there was no data.
                RadioControl.notifierHolder.showWarning(Texts.get(71));
            }
            // Clear our search thread because we failed.
            SearchScreen.clearSearchThread(form, null);
            return;
        }
        // Show the results.
        if (RadioControl.stationResults != null) {
            // Screen 3 is shown only when results exist.
            RadioControl.freshStationList = true;
            RadioControl.showScreen(3);
        }
    }
}
