/*
 * Describes a union step that removes duplicates, with a fixed help resource. Its title is split
 * over two lines by a newline.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Handles or operation
 */
public class OrStage extends ExplainStage {

    public OrStage(final NodeHandle text) {
        super(text);
    }

    @Override
    public String getTitle() {
        return "Union +\ndeduplicate";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/OrStageStep.md";
    }
}
