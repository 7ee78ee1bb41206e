package unnamed;

import java.util.Vector;

/**
 * Station query payload container.
 */
public final class StationResult {
    private boolean valid;
    private String message;
    private Vector stations;

    public final boolean isValid() {
        return valid;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final Vector getStations() {
        return stations;
    }

    public final void setStations(Vector stations) {
        this.stations = stations;
    }
}
