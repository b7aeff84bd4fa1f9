/*
 * An immutable snapshot of an export's counters: rows, elapsed time, statements and bytes.
 * ScriptExporter builds a new one on every getStats call.
 */
package t3.utils.sqlexport;

import java.time.Duration;

public class ExportStats {

    private final long rowCount;
    private final Duration elapsed;
    private final long statementCount;
    private final long byteCount;

    /**
     * Converts milliseconds to a Duration before delegating; for example, 1500 becomes a Duration
     * of 1.5 seconds.
     */
    public ExportStats(long rowCount, long elapsedMillis, long statementCount, long byteCount) {
        this(rowCount, Duration.ofMillis(elapsedMillis), statementCount, byteCount);
    }

    public ExportStats(long rowCount, Duration elapsed, long statementCount, long byteCount) {
        this.rowCount = rowCount;
        this.elapsed = elapsed;
        this.statementCount = statementCount;
        this.byteCount = byteCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    public Duration getElapsed() {
        return elapsed;
    }

    public long getStatementCount() {
        return statementCount;
    }

    public long getByteCount() {
        return byteCount;
    }
}
