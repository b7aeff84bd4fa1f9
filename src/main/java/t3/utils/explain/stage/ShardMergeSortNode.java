/*
 * Extends ShardsStage rather than ExecutionStatsStage; createViews returns an immutable
 * one-element list holding a ShardMergeSortStage built from this node.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.ShardsStage;
import t3.utils.explain.steps.ShardMergeSortStage;

public class ShardMergeSortNode extends ShardsStage {

    public ShardMergeSortNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new ShardMergeSortStage(this));
    }
}
