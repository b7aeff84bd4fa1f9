/*
 * Describes a text scan step with a fixed title and help resource, relying on base class defaults.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Text scan stage
 */
public class TextStage extends ExplainStage {

    public TextStage(final NodeHandle text) {
        super(text);
    }

    @Override
    public String getTitle() {
        return "Text";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/TextStageStep.md";
    }
}
