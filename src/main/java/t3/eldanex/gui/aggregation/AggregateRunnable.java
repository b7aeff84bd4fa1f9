/*
 * Runs one aggregation on a worker thread and hands the outcome back to the SWT UI thread through
 * Display.asyncExec. run opens the owner's current database and collection and builds the pipeline
 * with its options and hint. It then either writes the output with toCollection or opens a cursor.
 * Each path removes the run's entry, keyed by requestId, from owner.pendingRuns. The UI-thread
 * callbacks deliver a result only when the removed value is TRUE and the owner is not disposed, so
 * a run whose entry is absent or not TRUE by then is dropped silently.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedList;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.AggregateQuery;

/**
 * Core async runner for executing and displaying results.
 */
class AggregateRunnable implements Runnable {

    /**
     * Key into owner.pendingRuns; results are delivered only if an entry for this id still holds
     * TRUE when the UI callback runs.
     */
    private final int requestId;
    private final AggregateQuery pipeline;
    /**
     * Supplied by the caller, so reported durations include any time between scheduling and run,
     * not just server time.
     */
    private final Instant startTime;
    private final Display display;
    private final QueryResultHandler resultHandler;
    /**
     * Passed through unchanged to handleCursorResult as its nextQuery argument.
     */
    private final AggregateQuery fallbackPipeline;
    /**
     * Selects which pane receives the result; FullPipeline also re-enables the owner's run control
     * after delivery or failure.
     */
    private final PipelineViewMode runMode;
    final AggregationComposite owner;
    
    public AggregateRunnable(AggregationComposite owner, int requestId,
            AggregateQuery pipeline, Instant startTime,
            Display display, QueryResultHandler resultHandler,
            AggregateQuery fallbackPipeline, PipelineViewMode runMode) {
        this.owner = owner;
        this.requestId = requestId;
        this.pipeline = pipeline;
        this.startTime = startTime;
        this.display = display;
        this.resultHandler = resultHandler;
        this.fallbackPipeline = fallbackPipeline;
        this.runMode = runMode;
    }

    @Override
    public void run() {
        try {
            // If the owner is disposed before starting, the pending entry is dropped so it does
            // not linger, and no query is sent.
            if (owner.isDisposed()) {
                owner.pendingRuns.remove(requestId);
                return;
            }

            MongoDatabase db = owner.sourceSelector.getConnection()
                    .getDatabase(owner.getDatabaseName());
            MongoCollection collection = db.getCollection(owner.getCollectionName());

            // The stages are copied into a new list, so adding the placeholder below leaves the
            // query object's own pipeline unchanged.
            LinkedList<Document> stages = new LinkedList(pipeline.getPipeline());
            if (stages.isEmpty()) {
                // An empty pipeline gets a single {$match: {}} stage, which passes every document
                // through unchanged.
                stages.add(new Document("$match", new Document()));
            }
            AggregationOptions options = pipeline.getOptions();
            // Options and hint come from the same AggregateQuery object that the result view later
            // receives as its query.
            AggregateIterable aggregate = AggregateQuery.applyOptionsWithHint(collection.aggregate(stages), options, pipeline.getHintDocument());
            // When this check is true, no cursor is opened and the handler is given null as its
            // cursor.
            boolean isAtlasSpecific = AggregationStage.isLastStageMergeOrOutAndAtlasSpecific(stages);
            if (isAtlasSpecific) {
                // An $out or $merge aggregation should not return a cursor
                aggregate.toCollection();

                // Measured after toCollection returns, so the duration covers the whole write.
                Duration queryDuration = Duration.between(startTime, Instant.now());
                display.asyncExec(() -> {
                    // remove returns the previous value; null means no entry existed for this id.
                    Boolean isPending = owner.pendingRuns.remove(requestId);
                    if (!owner.isDisposed() && Boolean.TRUE.equals(isPending)) {
                        resultHandler.handleCursorResult(owner.getConnection(),
                                null, queryDuration, pipeline, fallbackPipeline, runMode);
                        if (runMode == PipelineViewMode.FullPipeline) {
                            owner.setRunEnabled(true);
                        }
                    }
                });
            } else {
                MongoCursor cursor = aggregate.iterator();
                // A positive executionDelay pauses after the cursor is open and before the
                // duration is taken, so it shows in the reported time: a delay of 500 with 40 ms
                // until the cursor opens reports about 540 ms.
                if (owner.executionDelay > 0) {
                    Thread.sleep(owner.executionDelay);
                }
                Duration queryDuration = Duration.between(startTime, Instant.now());
                display.asyncExec(() -> {
                    Boolean isPending = owner.pendingRuns.remove(requestId);
                    if (owner.isDisposed()) {
                        return;
                    }
                    if (isPending != null && isPending) {
                        resultHandler.handleCursorResult(owner.getConnection(),
                                cursor, queryDuration, pipeline, fallbackPipeline, runMode);
                        if (runMode == PipelineViewMode.FullPipeline) {
                            owner.setRunEnabled(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any Exception, including one from opening the connection or an interrupted sleep, is
            // reported on the UI thread with an error dialog, and the chosen pane is then reset
            // through handleResult.
            display.asyncExec(() -> {
                Boolean isPending = owner.pendingRuns.remove(requestId);
                if (owner.isDisposed()) {
                    return;
                }
                if (isPending != null && isPending) {
                    MessageDialogs.showError(owner.getShell(),
                            "Unable to run aggregate",
                            "The following error occurred while attempting to run the aggregate query", e);
                    resultHandler.handleResult(owner.getConnection(), runMode);
                    if (runMode == PipelineViewMode.FullPipeline) {
                        owner.setRunEnabled(true);
                    }
                }
            });
        }
    }
}
