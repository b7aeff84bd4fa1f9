/*
 * Describes a single shard step with a fixed title and help resource. It exposes the typed node
 * through getSingleShardInfo.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.SingleShardNode;

public class SingleShardStage extends ExplainStage {

    public SingleShardStage(final SingleShardNode singleShard) {
        super(singleShard);
    }

    public SingleShardNode getSingleShardInfo() {
        // Cast holds because the constructor only accepts a SingleShardNode.
        return (SingleShardNode) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Single shard";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SingleShardStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        // Base-class callers of getStage get the same node as the typed accessor.
        return getSingleShardInfo();
    }
}
