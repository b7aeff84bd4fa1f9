/*
 * Describes an end-of-file step with a fixed title and help resource. Row count and I/O are left
 * to the base class.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Handles end of file
 */
public class EofStage extends ExplainStage {

    public EofStage(final NodeHandle endOfFile) {
        super(endOfFile);
    }

    @Override
    public String getTitle() {
        return "EOF";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/EOFStageStep.md";
    }
}
