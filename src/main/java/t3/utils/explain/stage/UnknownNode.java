package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.UnknownStage;

/**
 * Plan node whose only child step is a UnknownStage built from this node.
 */
public class UnknownNode extends ExecutionStatsStage {

    public UnknownNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        // The view is a single UnknownStage; the immutable List.of result rejects any later add or
        // remove.
        return List.of(new UnknownStage(this));
    }
}
