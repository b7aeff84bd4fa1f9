package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Stage of an unknown type; the title is the stage's own name
 */
public class UnknownStage extends ExplainStage {

    public UnknownStage(final NodeHandle rawStage) {
        super(rawStage);
    }

    @Override
    public String getTitle() {
        // Title comes from the plan data, so it is whatever name the stage reported.
        return getStage().getName();
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/UnknownStageStep.md";
    }
}
