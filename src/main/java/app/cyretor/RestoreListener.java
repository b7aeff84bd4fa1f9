/*
 * Callback set for restore events keyed by database and collection, covering detail messages,
 * counts, done and skipped totals, progress and messages at each severity.
 */
package app.cyretor;

import java.util.Optional;

public interface RestoreListener {
    void logDetail(String db, String col, String msg, Optional details);
    void logCount(String db, String col, String name, long data);
    void logUnsupported(String msg);
    void logDone(String db, String col, long count);
    void logWarning(String msg);
    void logError(String msg);
    void updateProgress(String db, String col, long values, long total);

    public void logSkipped(String db, String col, long count);
}
