package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.PlanSkipStage;
import t3.utils.explain.steps.SplitMergeStage;

/**
 * Skip-type plan node whose only child step is a SplitMergeStage built from this node.
 */
public class SplitMergeNode extends PlanSkipStage {

    public SplitMergeNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new SplitMergeStage(this));
    }
}
