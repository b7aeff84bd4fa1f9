package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.DocsExaminedStage;
import t3.utils.iotargets.CollectionIOTarget;

public class CollectionScanStage extends ExplainStage {

    public CollectionScanStage(final DocsExaminedStage collScan) {
        super(collScan);
    }

    @Override
    public long getRowCount() {
        // Uses returned documents, not examined ones.
        return getCollectionScanInfo().getReturnedCount();
    }

    public DocsExaminedStage getCollectionScanInfo() {
        return (DocsExaminedStage) super.getStageInfo();
    }

    @Override
    public ExplainTemplate createSummary() {
        DocsExaminedStage collScan = getCollectionScanInfo();
        // Summary pairs returned count with estimated size as collection I/O.
        return new CollectionIOTarget(collScan.getDisplayName(), collScan.getReturnedCount(), collScan.getEstimatedSize());
    }

    @Override
    public String getTitle() {
        return "Collection scan";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/CollectionScanStageStep.md";
    }

    @Override
    public NodeHandle getStageInfo() {
        return getCollectionScanInfo();
    }
}
