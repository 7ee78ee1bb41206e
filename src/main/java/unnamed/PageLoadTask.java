/*
 * Moves the station list one page forward or back on a background thread. It changes
 * RadioControl.pageNumber, loads that page through DataCache.loadListing and, on success, replaces
 * RadioControl.stationResults and shows screen 3 again. A failed or stopped load puts the page
 * number back, and the owner's page-thread reference is cleared after the load attempt.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class PageLoadTask implements Runnable {
    private final boolean forward;
    private final StationListForm owner;

    PageLoadTask(StationListForm plf, boolean next) {
        this.owner = plf;
        this.forward = next;
    }

    public final void run() {
        LogWriter.logMessage(new StringBuffer().append("LoadData() next:").append(this.forward).toString());
        LogWriter.logMessage(new StringBuffer().append("Current page A is:").append(RadioControl.pageNumber).toString());
        if(this.forward) {
            RadioControl.pageNumber = RadioControl.pageNumber + 1;
        } else {
            RadioControl.pageNumber = RadioControl.pageNumber - 1;
        }

        LogWriter.logMessage(new StringBuffer().append("Current page B is:").append(RadioControl.pageNumber).toString());
        // Going back from page 1 resets the number to 1 and returns before any request is made.
        if(RadioControl.pageNumber < 1) {
            LogWriter.logMessage(new StringBuffer().append("Current page error :").append(RadioControl.pageNumber).toString());
            RadioControl.pageNumber = 1;
            return;
        } else {
            int startItem;
            // The start index is 1-based: page 1 gives 0 + 1 = 1, and page 3 with a listSizeLimit
            // of 20 gives 2 * 20 + 1 = 41.
            if(RadioControl.pageNumber == 1) {
                startItem = 0;
            } else {
                startItem = (RadioControl.pageNumber - 1) * RadioControl.listSizeLimit;
            }

            ++startItem;
            LogWriter.logMessage(new StringBuffer().append("last page start Item is:").append(startItem).toString());
            StationResult result = null;

            try {
                Object url;
                // Pages of a search result use the saved search URL; all other pages use serverUrl
                // followed by listingOperation.
                if(RadioControl.fromSearch) {
                    url = RadioControl.searchUrl;
                } else {
                    url = new StringBuffer().append(RadioControl.serverUrl).append(RadioControl.listingOperation).toString();
                }

                result = DataCache.loadListing((String)url, RadioControl.listingId, startItem, RadioControl.listSizeLimit);
            } catch (Exception ex) {
                // An error undoes the page change and shows text 16 unless the user stopped; a
                // stopped load is undone by the check below instead, so a failed load rolls the
                // number back once.
                if(!DataCache.stopped) {
                    RadioControl.pageNumber = this.forward ? RadioControl.pageNumber - 1 : RadioControl.pageNumber + 1;
                    RadioControl.showScreen(3);
                    RadioControl.notifierHolder.showMessage(Texts.get(16));
                    LogWriter.logMessage(new StringBuffer().append("error while change to station list:").append(ex.getMessage()).toString());
                }
            }

            if(result != null) {
                RadioControl.clearScreen(3);
                RadioControl.stationResults = result;
                RadioControl.listTitle = RadioControl.savedTitle;
                RadioControl.showScreen(3);
            }

            if(DataCache.stopped) {
                if(this.forward) {
                    RadioControl.pageNumber = RadioControl.pageNumber - 1;
                } else {
                    RadioControl.pageNumber = RadioControl.pageNumber + 1;
                }

                RadioControl.notifierHolder.restoreDisplay();
            }
        }

        StationListForm.clearPageThread(this.owner, null);
    }
}
