/*
 * Describes a merge sort of shard results as an explain step with a fixed title and help resource.
 * It exposes the typed node through getShardMergeSortInfo.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.ShardMergeSortNode;

/**
 *  Shard merge sort step
 */
public class ShardMergeSortStage extends ExplainStage {

    public ShardMergeSortStage(final ShardMergeSortNode shardMergeSort) {
        super(shardMergeSort);
    }

    /**
     * Cast is valid because the constructor only takes a ShardMergeSortNode.
     */
    public ShardMergeSortNode getShardMergeSortInfo() {
        return (ShardMergeSortNode) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Shard merge sort";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardMergeSortStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        // Overriding getStage routes base-class callers through the typed accessor, so both calls
        // yield the same node.
        return getShardMergeSortInfo();
    }

}
