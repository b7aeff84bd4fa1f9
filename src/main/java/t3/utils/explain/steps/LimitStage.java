/*
 * Describes a limit step with a fixed title and help resource, relying on base class defaults.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

public class LimitStage extends ExplainStage {

    public LimitStage(final NodeHandle limit) {
        super(limit);
    }

    @Override
    public String getTitle() {
        return "Limit";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/LimitStageStep.md";
    }
}
