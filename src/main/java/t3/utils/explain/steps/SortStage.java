/*
 * Describes a sort step whose row count is the sum of what its child nodes return. Title and help
 * resource are fixed.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.SortNode;

public class SortStage extends ExplainStage {

    public SortStage(final SortNode sort) {
        super(sort);
    }

    @Override
    public long getRowCount() {
        // For example, children returning 3 and 5 give 8; with no children, the result is -1.
        return getSortInfo().getChildren().stream().map(NodeHandle::getReturned).reduce(Long::sum).orElse(-1L);
    }

    public SortNode getSortInfo() {
        return (SortNode) super.getStage();
    }

    @Override
    public String getTitle() {
        return "Sort";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getSortInfo();
    }
}
