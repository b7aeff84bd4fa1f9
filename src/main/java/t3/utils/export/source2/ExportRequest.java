/*
 * Immutable bundle of options handed to an export source's enumerateSources: the connection
 * provider, sampling, a filter, limit and lazy flags, and incremental sync settings. The two
 * factories differ only in that create fixes limited and lazy to false while createWithLimits
 * takes them as arguments. WholeCollectionSource reads the incremental field and resume point to
 * continue after the last synced value, and applies its document limit when limited is set.
 */
package t3.utils.export.source2;

import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.pylo.ResumePoint;

/**
 * Options passed to an export source when it creates its document sources.
 */
public class ExportRequest {
    /**
     * Holds the ConnectionProvider that getConnectionProvider returns.
     */
    private final ConnectionProvider sourceType;
    private final boolean sampled;
    private final String filter;
    private final boolean limited;
    private final boolean lazy;

    // Incremental sync support
    private final boolean incremental;
    /**
     * Field that orders an incremental export; it has effect only when incremental is true and the
     * name is non-empty.
     */
    private final String incrementalField;
    /**
     * Last synced position; when null, WholeCollectionSource reads the whole collection, still
     * sorted by the incremental field.
     */
    private final ResumePoint syncState;

    private ExportRequest(ConnectionProvider sourceType, boolean sampled, String filter, boolean limited, boolean lazy, boolean incremental, String incrementalField, ResumePoint syncState) {
        this.sourceType = sourceType;
        this.sampled = sampled;
        this.filter = filter;
        this.limited = limited;
        this.lazy = lazy;
        this.incremental = incremental;
        this.incrementalField = incrementalField;
        this.syncState = syncState;
    }

    public static ExportRequest create(ConnectionProvider sourceType, boolean sampled, String filter, boolean incremental, String incrementalField, ResumePoint syncState) {
        // Limited and lazy are always false through this factory.
        return new ExportRequest(sourceType, sampled, filter, false, false, incremental, incrementalField, syncState);
    }

    public static ExportRequest createWithLimits(ConnectionProvider sourceType, boolean sampled, String filter, boolean limited, boolean lazy, boolean incremental, String incrementalField, ResumePoint syncState) {
        return new ExportRequest(sourceType, sampled, filter, limited, lazy, incremental, incrementalField, syncState);
    }

    public ConnectionProvider getConnectionProvider() {
        return sourceType;
    }

    public boolean isSampled() {
        return sampled;
    }

    public String getFilter() {
        return filter;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isLazy() {
        return lazy;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public String getIncrementalField() {
        return incrementalField;
    }

    public ResumePoint getSyncState() {
        return syncState;
    }
}
