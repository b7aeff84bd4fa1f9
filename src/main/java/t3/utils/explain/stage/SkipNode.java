package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;

/**
 * Plan node whose only child step is a SkipStage built from this node.
 */
public class SkipNode extends ExecutionStatsStage {

    public SkipNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        // A single immutable step list, so no filter step is added here.
        return List.of(new t3.utils.explain.steps.SkipStage(this));
    }
}
