/*
 * Holds everything one task run needs: connection, target capture, comparison settings, the source
 * store, paging and batch settings, and the outputs a worker fills in. Callers and ActionExecutor
 * derive variants through the with* methods, which copy every field and replace one. Stats, change
 * log, future, results and ids are passed on as the same references, so every copy derived after
 * withFuture shares one future. A worker finishes by calling completeResults, completeWithChanges
 * or fail, which complete that shared future; in the success cases it is completed with a derived
 * copy carrying the outputs.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.compare.ComparisonConfig;
import app.history.DiffSet;
import app.history.EmptyDiffSet;
import app.restore.model.DocumentPairCache;
import app.utils.connman.Connection3;
import t3.store.client.CollectionStore;

// Immutable; every with* method returns a modified copy
public class TaskContext
{
    /**
     * Output list delivered by completeResults; it starts empty and is shared, not copied, by
     * every with* call.
     */
    private final List results;
    /**
     * Per-document pairs recorded by a worker; BaseTask attaches the worker's cache through
     * withStats before completing.
     */
    private final DocumentPairCache stats;
    private final DiffSet changeLog;
    /**
     * Completed by the worker with the final context. Until withFuture replaces it, this is a
     * future already completed with null.
     */
    private final CompletableFuture future;
    private final Connection3 connManager;
    private final CaptureId target;
    private final CollectionStore source;
    private final ComparisonConfig config;
    /**
     * Document ids that limit execute's batch fetch; RequestBuilder supplies an empty list.
     */
    private final List ids;
    private final ActionType action;
    private final int skip;
    private final int limit;
    /**
     * Set to -1 by RequestBuilder; executeAsync sets 100 for UpdateTask, which passes it to
     * openSizedCollection.
     */
    private final int batchSize;
    private final boolean multi;

    /**
     * Package-private entry point used by RequestBuilder. It creates fresh outputs: an empty
     * cache, an EmptyDiffSet, an already-completed future and an empty results list. Calling
     * completeResults or completeWithChanges on such a context has no effect, because completing a
     * finished CompletableFuture does nothing.
     */
    TaskContext(Connection3 connManager,
                CaptureId target,
                CollectionStore source,
                ComparisonConfig config,
                List ids,
                ActionType action,
                int skip,
                int limit,
                int batchSize,
                boolean multi)
    {
        this.connManager = connManager;
        this.target = target;
        this.source = source;
        this.config = config;
        this.ids = ids;
        this.action = action;
        this.skip = skip;
        this.limit = limit;
        this.batchSize = batchSize;
        this.multi = multi;

        stats = DocumentPairCache.create();
        changeLog = new EmptyDiffSet();
        future = CompletableFuture.completedFuture(null);
        results = new ArrayList<>();
    }

    /**
     * Full copy constructor behind the with* methods. It keeps the given output objects instead of
     * creating new ones, which is what lets derived copies share one future.
     */
    private TaskContext(Connection3 connManager,
                        CaptureId target,
                        CollectionStore source,
                        ComparisonConfig config,
                        List ids,
                        ActionType action,
                        int skip,
                        int limit,
                        int batchSize,
                        boolean multi,
                        DocumentPairCache stats,
                        DiffSet changeLog,
                        CompletableFuture future,
                        List results)
    {
        this.connManager = connManager;
        this.target = target;
        this.source = source;
        this.config = config;
        this.ids = ids;
        this.action = action;
        this.skip = skip;
        this.limit = limit;
        this.batchSize = batchSize;
        this.multi = multi;

        this.stats = stats;
        this.changeLog = changeLog;
        this.future = future;
        this.results = results;
    }

    public boolean getMulti()
    {
        return multi;
    }

    public ActionType getAction()
    {
        return action;
    }

    public Connection3 getConnManager()
    {
        return connManager;
    }

    public CaptureId getTarget()
    {
        return target;
    }

    public CollectionStore getSource()
    {
        return source;
    }

    public ComparisonConfig getConfig()
    {
        return config;
    }

    public List getIds()
    {
        return ids;
    }

    public int getSkip()
    {
        return skip;
    }

    public int getLimit()
    {
        return limit;
    }

    public int getBatchSize()
    {
        return batchSize;
    }

    public DocumentPairCache getStats()
    {
        return stats;
    }

    public List getResults()
    {
        return results;
    }

    public DiffSet getChangeLog()
    {
        return changeLog;
    }

    /**
     * The future receives a new context holding values, not this one, so the caller's instance
     * still reports the earlier results list. For example, a context whose results are empty
     * completes its future with a copy whose getResults returns values.
     */
    public void completeResults(List values)
    {
        TaskContext context = withResults(values);
        context.future.complete(context);
    }

    /**
     * Same pattern as completeResults: the future gets a copy with the given change log, and stats
     * attached beforehand through withStats travel along with it.
     */
    public void completeWithChanges(DiffSet changeLog)
    {
        TaskContext context = withChangeLog(changeLog);
        context.future.complete(context);
    }

    /**
     * Fails the same future directly; no derived copy is made because there are no outputs to
     * carry.
     */
    public void fail(Exception ex)
    {
        this.future.completeExceptionally(ex);
    }

    public TaskContext withSource(CollectionStore value)
    {
        return new TaskContext(
                connManager,
                target,
                value,
                config,
                ids,
                action,
                skip,
                limit,
                batchSize,
                multi,
                stats,
                changeLog,
                future,
                results);
    }

    /**
     * For example, withSkip(10).withLimit(50) gives a context with skip 10 and limit 50, with
     * every other field, including the future, unchanged.
     */
    public TaskContext withSkip(int value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                value,
                limit,
                batchSize,
                multi,
                stats,
                changeLog,
                future,
                results);
    }

    public TaskContext withLimit(int value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                value,
                batchSize,
                multi,
                stats,
                changeLog,
                future,
                results);
    }

    public TaskContext withBatchSize(int value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                limit,
                value,
                multi,
                stats,
                changeLog,
                future,
                results);
    }

    public TaskContext withStats(DocumentPairCache value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                limit,
                batchSize,
                multi,
                value,
                changeLog,
                future,
                results);
    }

    /**
     * Every context derived from the returned one completes or fails this future, which is how
     * ActionExecutor links a task to the future it returns.
     */
    public TaskContext withFuture(CompletableFuture value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                limit,
                batchSize,
                multi,
                stats,
                changeLog,
                value,
                results);
    }

    public TaskContext withChangeLog(DiffSet value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                limit,
                batchSize,
                multi,
                stats,
                value,
                future,
                results);
    }

    public TaskContext withResults(List value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                ids,
                action,
                skip,
                limit,
                batchSize,
                multi,
                stats,
                changeLog,
                future,
                value
        );
    }

    public TaskContext withIds(List value)
    {
        return new TaskContext(
                connManager,
                target,
                source,
                config,
                value,
                action,
                skip,
                limit,
                batchSize,
                multi,
                stats,
                changeLog,
                future,
                results
        );
    }
}
