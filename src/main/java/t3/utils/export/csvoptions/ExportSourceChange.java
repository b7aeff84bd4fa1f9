package t3.utils.export.csvoptions;

import app.utils.connman.Connection3;

/**
 * Passed to the source change consumer when the export source changes.
 */
public class ExportSourceChange {

    private final Connection3 connection;
    private final boolean wasStale;
    private final boolean scanned;
    private final boolean newSource;

    /**
     * wasStale tells whether the replaced source was stale, scanned whether a schema scan was
     * requested, and newSource whether the query was replaced instead of kept.
     */
    public ExportSourceChange(Connection3 connection, boolean wasStale, boolean scanned, boolean newSource) {
        this.connection = connection;
        this.wasStale = wasStale;
        this.scanned = scanned;
        this.newSource = newSource;
    }

    public Connection3 getConnection() {
        return connection;
    }

    /**
     * Returns the staleness of the replaced source, not of the new one.
     */
    public boolean isStale() {
        return wasStale;
    }

    public boolean isScanned() {
        return scanned;
    }

    public boolean isNewSource() {
        return newSource;
    }

    /**
     * This change and a later one as one change: the later connection, this change's staleness,
     * and a scan or a new source when either asked for it.
     */
    public ExportSourceChange followedBy(ExportSourceChange later) {
        return new ExportSourceChange(later.connection, wasStale, scanned || later.scanned, newSource || later.newSource);
    }
}
