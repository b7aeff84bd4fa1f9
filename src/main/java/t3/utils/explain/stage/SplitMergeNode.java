package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.NoStatsStage;
import t3.utils.explain.steps.SplitMergeStage;

/**
 * Statistics-free plan node whose only child step is a SplitMergeStage built from this node.
 */
public class SplitMergeNode extends NoStatsStage {

    public SplitMergeNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        // List.of gives an immutable single-step list, so callers that need more steps must copy
        // it first.
        return List.of(new SplitMergeStage(this));
    }
}
