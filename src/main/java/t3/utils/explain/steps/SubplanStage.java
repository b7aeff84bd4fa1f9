/*
 * Describes a subplan step with a fixed title and help resource. Row count and I/O are left to the
 * base class.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Handles Subplan scan
 */
public class SubplanStage extends ExplainStage {

    public SubplanStage(final NodeHandle subplan) {
        super(subplan);
    }

    @Override
    public String getTitle() {
        return "Subplan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SubplanStageStep.md";
    }
}
