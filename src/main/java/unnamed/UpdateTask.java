package unnamed;

/**
 * Background task that opens the detail of the selected station.
 */
final class UpdateTask implements Runnable {
    /** Screen that started this task. */
    private final StationListScreen browser;

    /**
     * Constructor that initializes parent form for this thread.
     * 
     * @param theForm parent form
     */
    UpdateTask(final StationListScreen theForm) {
        this.browser = theForm;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // Load detail now.
        StationListScreen.toDetail(browser, RadioControl.menuIndex);
        // We've come to the end; clear thread.
        StationListScreen.clearLoadThread(browser, null);
        // Loading was stopped by the user.
        if (DataCache.stopped) {
            // A user stop sets isQuickSearch and restores the display.
            RadioControl.isQuickSearch = true;
            RadioControl.notifierHolder.restoreDisplay();
        }
    }
}
