/*
 * Mutable holder for eight fields, from a start time string and an int duration to a GroupEntry
 * and a Vector of server results; every setter stores its argument as given and every getter
 * returns it, with no validation.
 */
package unnamed;

import java.util.Vector;

public final class StationPage {

    private String startTime;

    /**
     * No unit is fixed here; the value stays zero until setDuration runs.
     */
    private int duration;

    private String terminatedBy;

    private String connectedFrom;

    private String sessionId;

    private String channelId;

    private GroupEntry connection;

    /**
     * Raw Vector with no element type, so callers must cast the elements they read from it.
     */
    private Vector serverResults;

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public String getTerminatedBy() {
        return this.terminatedBy;
    }

    public void setTerminatedBy(final String terminatedBy) {
        this.terminatedBy = terminatedBy;
    }

    public String getConnectedFrom() {
        return this.connectedFrom;
    }

    public void setConnectedFrom(final String connectedFrom) {
        this.connectedFrom = connectedFrom;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(final String channelId) {
        this.channelId = channelId;
    }

    public GroupEntry getConnection() {
        return this.connection;
    }

    public void setConnection(final GroupEntry connection) {
        this.connection = connection;
    }

    public Vector getServerResults() {
        return this.serverResults;
    }

    /**
     * Keeps the caller's Vector itself, so later additions to it show through getServerResults.
     */
    public void setServerResults(final Vector serverResults) {
        this.serverResults = serverResults;
    }
}
