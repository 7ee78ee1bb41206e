/*
 * One page of a station query: the stations, a next-page value and an ad-free flag. PageLoadTask
 * stores each loaded result in RadioControl.stationResults, replacing the previous page.
 */
package unnamed;

import java.util.Vector;

/**
 * Station query payload container.
 */
public final class StationResult {
    private boolean adFree;
    private String nextPage;
    private Vector stations;

    public final boolean isAdFree() {
        return adFree;
    }

    public final void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public final String getNextPage() {
        return nextPage;
    }

    public final void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public final Vector getStations() {
        return stations;
    }

    public final void setStations(Vector stations) {
        this.stations = stations;
    }
}
