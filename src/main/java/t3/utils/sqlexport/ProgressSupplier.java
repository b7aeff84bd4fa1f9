package t3.utils.sqlexport;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Supplies progress snapshots for an export job; the total is estimated lazily from the job's
 * cursor.
 */
public class ProgressSupplier implements Supplier {
    private final t3.utils.cursor.ExportJob exportJob;
    private final ExportContext context;
    private final t3.utils.ops.ElapsedTimer timer;
    private long estimatedTotal;

    public ProgressSupplier(t3.utils.cursor.ExportJob exportJob, ExportContext context, t3.utils.ops.ElapsedTimer timer) {
        this.exportJob = exportJob;
        this.context = context;
        this.timer = timer;
        this.estimatedTotal = -1L;
    }

    public MigrationSettings getProgress() {
        return computeProgress();
    }

    private MigrationSettings computeProgress() {
        Duration elapsed = timer.getElapsed();
        ExportStats stats = context.getStats();
        // The first call after the job has connected only captures the estimate and reports zero
        // progress. If the estimate stays 0 (clamped by Math.max), the division below throws
        // ArithmeticException.
        if (estimatedTotal <= 0L && exportJob.connection != null) {
            estimatedTotal = Math.max(0L, exportJob.getCount());
            return new MigrationSettings(0, elapsed, 0L, 0L, stats);
        }
        final long current = stats.getRowCount();
        // Percent as integer division, e.g. 250 rows of 1000 estimated gives 25; exceeds 100 if
        // the estimate was low.
        int progress = (int) ((current * 100L) / estimatedTotal);
        return new MigrationSettings(progress, elapsed, estimatedTotal, current, stats);
    }

    @Override
    public Object get() {
        return getProgress();
    }
}
