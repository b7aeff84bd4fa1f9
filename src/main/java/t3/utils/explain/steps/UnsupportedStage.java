package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Step for an unsupported stage; the title is the stage's own name
 */
public class UnsupportedStage extends ExplainStage {

    public UnsupportedStage(final NodeHandle unsupported) {
        super(unsupported);
    }

    @Override
    public String getTitle() {
        // Title is the stage name the plan reported.
        return getStage().getName();
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/UnsupportedStageStep.md";
    }
}
