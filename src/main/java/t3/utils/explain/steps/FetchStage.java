package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.CollScanWithEstimateStage;
import t3.utils.iotargets.CollectionIOTarget;

public class FetchStage extends ExplainStage {

    public FetchStage(final CollScanWithEstimateStage fetch) {
        super(fetch);
    }

    /**
     * Row count is the number of documents returned after fetching.
     */
    @Override
    public long getRowCount() {
        return getFetchInfo().getReturnedCount();
    }

    public CollScanWithEstimateStage getFetchInfo() {
        return (CollScanWithEstimateStage) super.getStageInfo();
    }

    @Override
    public ExplainTemplate createSummary() {
        CollScanWithEstimateStage fetch = getFetchInfo();
        // Collection I/O is sized by returned documents and estimated size.
        return new CollectionIOTarget(fetch.getDisplayName(), fetch.getReturnedCount(), fetch.getEstimatedSize());
    }

    @Override
    public boolean isFetching() {
        // True because this step reads whole documents, unlike an index scan.
        return true;
    }

    @Override
    public String getTitle() {
        return "Fetch document";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/FetchStageStep.md";
    }

    @Override
    public NodeHandle getStageInfo() {
        return getFetchInfo();
    }
}
