/*
 * Describes a count scan step with a fixed title and help resource. It reports the node's returned
 * count as its row count.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  CountScan
 */
public class CountScanStage extends ExplainStage {

    public CountScanStage(final NodeHandle rawStage) {
        super(rawStage);
    }

    @Override
    public long getRowCount() {
        // The row count is the returned count, not examined keys or documents.
        return getStage().getReturned();
    }

    @Override
    public String getTitle() {
        return "Count scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/CountScanStageStep.md";
    }
}
