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
        return getCollectionScanInfo().getReturned();
    }

    public DocsExaminedStage getCollectionScanInfo() {
        return (DocsExaminedStage) super.getStage();
    }

    @Override
    public ExplainTemplate getIoTarget() {
        DocsExaminedStage collScan = getCollectionScanInfo();
        // Summary pairs returned count with estimated size as collection I/O.
        return new CollectionIOTarget(collScan.getDisplayName(), collScan.getReturned(), collScan.getEstimatedSize());
    }

    @Override
    public String getTitle() {
        return "Collection scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/CollectionScanStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getCollectionScanInfo();
    }
}
