/*
 * Callback contract for aggregate query outcomes. It covers a connection with a view mode to
 * force, optionally followed by a Runnable; an open cursor with its ping delay and the executed
 * and displayed queries; and status updates with a progress flag.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import app.utils.connman.Connection3;
import t3.utils.mapping.aggregate.AggregateQuery;

/**
 * <p>
 * Handles the results of queries run by an {@link AggregationComposite}.
 * </p>
 */
public interface QueryResultHandler {
    void handleResult(Connection3 connection, PipelineViewMode forcePipelineMode);
    void handleResultThen(Connection3 connection, PipelineViewMode forcePipelineMode, Runnable next);
    void handleCursorResult(Connection3 connection, MongoCursor cursor, Duration pingDelay, AggregateQuery aggregateQuery, AggregateQuery displayPipelineQuery, PipelineViewMode viewMode);
    void handleStatus(PipelineViewMode viewMode, boolean showProgress);
}
