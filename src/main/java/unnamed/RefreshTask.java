/*
 * Opens the detail view for RadioControl.stationIndex on a background thread, clears the owner's
 * detail-thread reference and restores the display if loading was stopped.
 */
package unnamed;

final class RefreshTask implements Runnable {
    private final StationListForm owner;

    RefreshTask(StationListForm slForm) {
        this.owner = slForm;
    }

    public final void run() {
        StationListForm.openDetail(this.owner, RadioControl.stationIndex);
        StationListForm.clearDetailThread(this.owner, null);
        if(DataCache.stopped) {
            RadioControl.notifierHolder.restoreDisplay();
        }
    }
}
