/*
 * Describes a text match step with a fixed title and help resource. Row count and I/O are left to
 * the base class.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Text match stage
 */
public class TextMatchStage extends ExplainStage {

    public TextMatchStage(final NodeHandle text) {
        super(text);
    }

    @Override
    public String getTitle() {
        return "Text match";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/TextMatchStageStep.md";
    }
}
