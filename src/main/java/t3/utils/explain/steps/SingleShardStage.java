package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.ShardFetchStage;

public class SingleShardStage extends ExplainStage {

    public SingleShardStage(final ShardFetchStage singleShard) {
        super(singleShard);
    }

    public ShardFetchStage getSingleShardInfo() {
        // Cast holds because the constructor only accepts a ShardFetchStage.
        return (ShardFetchStage) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Single shard";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SingleShardStageStep.md";
    }

    /**
     * Same object as the base info, exposed through the typed getter.
     */
    @Override
    public NodeHandle getStage() {
        return getSingleShardInfo();
    }
}
