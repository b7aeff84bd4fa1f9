package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.ShardsStage;

/**
 * Sharded plan node whose only child step is a ShardMergeStage built from this node.
 */
public class ShardMergeNode extends ShardsStage {

    public ShardMergeNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        // A single immutable step list, so no further steps can be added.
        return List.of(new t3.utils.explain.steps.ShardMergeStage(this));
    }
}
