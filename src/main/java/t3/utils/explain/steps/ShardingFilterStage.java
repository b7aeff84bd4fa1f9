package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.ShardingFilterInfo;

/**
 *  Sharding filtering step
 */
public class ShardingFilterStage extends ExplainStage {

    public ShardingFilterStage(final ShardingFilterInfo shardingFilter) {
        super(shardingFilter);
    }

    /**
     * Cast holds because only a ShardingFilterInfo is accepted by the constructor.
     */
    public ShardingFilterInfo getShardStage() {
        return (ShardingFilterInfo) super.getStageInfo();
    }

    @Override
    public String getTitle() {
        return "Sharding filter";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/ShardingFilterStageStep.md";
    }

    /**
     * Same instance as the base info, typed.
     */
    @Override
    public NodeHandle getStageInfo() {
        return getShardStage();
    }
}
