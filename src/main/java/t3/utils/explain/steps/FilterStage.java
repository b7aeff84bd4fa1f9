/*
 * Describes a filter step with a fixed title and help resource. Row count and I/O are left to the
 * base class.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Filter step
 */
public class FilterStage extends ExplainStage {

    public FilterStage(final NodeHandle filter) {
        super(filter);
    }

    @Override
    public String getTitle() {
        return "Filter";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/FilterStageStep.md";
    }
}
