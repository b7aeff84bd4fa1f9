/*
 * Describes the merge of split results as an explain step with a fixed help resource. It exposes
 * the typed node through getSplitMergeInfo.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.SplitMergeNode;

/**
 *  Handles SplitMerge
 */
public class SplitMergeStage extends ExplainStage {

    public SplitMergeStage(final SplitMergeNode splitMerge) {
        super(splitMerge);
    }

    /**
     * Cast is valid because the constructor only accepts a SplitMergeNode.
     */
    public SplitMergeNode getSplitMergeInfo() {
        return (SplitMergeNode) super.getStage();
    }

    @Override
    public String getTitle() {
        // The title shows only Merge.
        return "Merge";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SplitMergeStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getSplitMergeInfo();
    }

}
