package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.FilterStage;

/**
 * Represents a plan which filters its results, by applying some sort of
 * filtered query.
 */
public abstract class FilteredPlanStage extends ExecutionStatsStage {

    private final Document filter;

    public FilteredPlanStage(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);

        // Read once at construction; a missing "filter" field leaves this null and no filter step
        // is added.
        filter = getRawDocument().get("filter", Document.class);
    }

    @Override
    public final List createViews() {
        // Subclasses must return a mutable list; an immutable one makes the add below throw.
        List result = createChildStages();

        if (filter != null) {
            // The filter step always goes first, ahead of the subclass steps.
            result.add(0, new FilterStage(this));
        }

        return result;
    }

    /**
     * Called on every createViews call, so a fresh list each time keeps the filter step from being
     * added twice.
     */
    protected abstract List createChildStages();
}
