/*
 * Background task that loads schema metadata into a DatasetCache: one step per table, then one per
 * custom query, run in order with progress reported to an ErrorReporter. A failing step is logged
 * and skipped so the rest still run. Setting cancelled stops the run between steps.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlSource;
import app.utils.connman.ErrorReporter;
import app.utils.mongoimport.DatasetCache;

class MetadataFetchTask implements Callable {
    private final DatasetCache source;
    private final List tables;
    private final List queries;
    private final ErrorReporter monitor;

    /**
     * Volatile so a flag set from another thread is seen by the loop; it is checked only after a
     * step finishes.
     */
    volatile boolean cancelled = false;

    public MetadataFetchTask(DatasetCache source, List tables, List queries, ErrorReporter monitor) {
        this.source = source;
        this.tables = tables;
        this.queries = queries;
        this.monitor = monitor;
    }

    public Void fetchAll() throws InterruptedException {
        List<NamedAction> steps = new ArrayList<>();
        for(SqlSource src : (List<SqlSource>) tables)
            steps.add(new NamedAction("Fetching schema for table " + src.getQualifiedName(),
                    () -> source.loadTable(src)));
        for(int i = 0; i < queries.size(); ++i) {
            String query = (String)queries.get(i);
            // Labels count from one; for example, with 3 queries the second step reads "query 2 of
            // 3".
            steps.add(new NamedAction(String.format("Fetching query result metadata (query %d of %d)",
                    i + 1, queries.size()), () -> source.loadCustomQuery(query)));
        }

        for(NamedAction step : steps) {
            monitor.reportAndShow(step.description);
            try {
                step.action.run();
                monitor.completeStep();
            } catch (Exception t) {
                Logger.error(t);
                monitor.logQuietly();
            }
            // Cancelling throws before finish() is called, so the monitor is not finished on that
            // path.
            if(cancelled)
                throw new InterruptedException();
        }
        monitor.finish();
        return null;
    }

    @Override
    public Object call() throws Exception {
        return fetchAll();
    }
}
