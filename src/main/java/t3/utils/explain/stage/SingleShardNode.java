/*
 * Built on ShardsStage; its constructor only forwards to that class, and createViews returns an
 * immutable list holding one SingleShardStage for this node.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.ShardsStage;
import t3.utils.explain.steps.SingleShardStage;

public class SingleShardNode extends ShardsStage {

    public SingleShardNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new SingleShardStage(this));
    }
}
