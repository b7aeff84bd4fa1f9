/*
 * Describes a skip step with a fixed title and help resource, relying on base class defaults.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

public class SkipStage extends ExplainStage {

    public SkipStage(final NodeHandle skip) {
        super(skip);
    }

    @Override
    public String getTitle() {
        return "Skip";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SkipStageStep.md";
    }
}
