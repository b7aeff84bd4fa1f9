/*
 * Describes a sharding filter step with a fixed title and help resource. It exposes the typed node
 * via getShardStage.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.ShardingFilterNode;

/**
 *  Sharding filtering step
 */
public class ShardingFilterStage extends ExplainStage {

    public ShardingFilterStage(final ShardingFilterNode shardingFilter) {
        super(shardingFilter);
    }

    /**
     * Cast holds because only a ShardingFilterNode is accepted by the constructor.
     */
    public ShardingFilterNode getShardStage() {
        return (ShardingFilterNode) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Sharding filter";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardingFilterStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        // Routing getStage through the typed accessor keeps the base and typed views on one node.
        return getShardStage();
    }
}
