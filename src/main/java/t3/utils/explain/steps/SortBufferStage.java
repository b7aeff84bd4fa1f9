/*
 * Describes a sort buffering step with a fixed help resource. Its title is broken over two lines
 * by a newline.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Sort buffering stage
 */
public class SortBufferStage extends ExplainStage {

    public SortBufferStage(final NodeHandle sortBuffer) {
        super(sortBuffer);
    }

    @Override
    public String getTitle() {
        return "Sort\nbuffer";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortBufferStageStep.md";
    }
}
