package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.CollScanStage;

/**
 *  Handles shardMerge
 */
public class ShardMergeStage extends ExplainStage {

    public ShardMergeStage(final CollScanStage shardMerge) {
        super(shardMerge);
    }

    public CollScanStage getShardMergeInfo() {
        // Cast is valid because the constructor takes only a CollScanStage; a different input type
        // would throw ClassCastException here.
        return (CollScanStage) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Shard merge";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardMergeStageStep.md";
    }

    /**
     * Delegates to the typed getter, returning the same instance the constructor stored.
     */
    @Override
    public NodeHandle getStage() {
        return getShardMergeInfo();
    }

}
