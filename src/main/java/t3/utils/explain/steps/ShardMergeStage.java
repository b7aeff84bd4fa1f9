package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.ShardMergeNode;

/**
 *  Handles shardMerge
 */
public class ShardMergeStage extends ExplainStage {

    public ShardMergeStage(final ShardMergeNode shardMerge) {
        super(shardMerge);
    }

    public ShardMergeNode getShardMergeInfo() {
        // Cast is valid because the constructor takes only a ShardMergeNode; a different input type
        // would throw ClassCastException here.
        return (ShardMergeNode) super.getStage();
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
