package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Step for unavailable stage info; the title is the stage's own name
 */
public class UnavailableStage extends ExplainStage {

    public UnavailableStage(final NodeHandle unavailable) {
        super(unavailable);
    }

    @Override
    public String getTitle() {
        // Title is the reported stage name, because no fixed title applies.
        return getStage().getName();
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/UnavailableStep.md";
    }
}
