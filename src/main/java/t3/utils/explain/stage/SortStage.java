package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.OrStage;

/**
 * Plan node whose only child step is an OrStage built from this node.
 */
public class SortStage extends ExecutionStatsStage {

    public SortStage(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new OrStage(this));
    }
}
