/*
 * Describes a multi iterator step with a fixed title and help resource. Row count and I/O come
 * from the base class.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Multi iterator step
 */
public class MultiIteratorStage extends ExplainStage {

    public MultiIteratorStage(final NodeHandle multiIterator) {
        super(multiIterator);
    }

    @Override
    public String getTitle() {
        return "Multi iterator";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/MultiIteratorStageStep.md";
    }
}
