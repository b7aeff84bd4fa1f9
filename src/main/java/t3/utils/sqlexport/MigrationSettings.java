/*
 * Holds a worker count, poll interval, byte and row limits and an ExportStats value, all final,
 * set once in the constructor and only read through getters.
 */
package t3.utils.sqlexport;

import java.time.Duration;

public class MigrationSettings {

    private final int workerCount;
    private final Duration pollInterval;
    private final long maxBytes;
    private final long maxRows;
    private final ExportStats mapping;

    /**
     * No validation is done: zero, negative or null arguments are stored as given.
     */
    public MigrationSettings(
            int workerCount,
            Duration pollInterval,
            long maxBytes,
            long maxRows,
            ExportStats mapping
    ){
        this.workerCount = workerCount;
        this.pollInterval = pollInterval;
        this.maxBytes = maxBytes;
        this.maxRows = maxRows;
        this.mapping = mapping;
    }

    public int getWorkerCount() {
        return workerCount;
    }

    public Duration getPollInterval() {
        return pollInterval;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public long getMaxRows() {
        return maxRows;
    }

    public ExportStats getMapping() {
        return mapping;
    }
}
