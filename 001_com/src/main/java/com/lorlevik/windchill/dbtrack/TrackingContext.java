package com.lorlevik.windchill.dbtrack;

/**
 * The setting in which tables are tracked: the tracking table that the triggers of every
 * {@link TrackedTable} made with this context write their change rows into.
 */
public class TrackingContext {

    private final String trackingTableName;

    /**
     * @param trackingTableName the table that collects the tracked changes; it also prefixes
     * the names of the triggers
     */
    public TrackingContext(String trackingTableName) {
        this.trackingTableName = trackingTableName;
    }

    /**
     * Retrieve the name of the table that collects the tracked changes.
     * @return the tracking table name
     */
    public String getTrackingTableName() {
        return trackingTableName;
    }
}
