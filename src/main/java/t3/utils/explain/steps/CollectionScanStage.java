package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.CollScanNode;
import t3.utils.iotargets.CollectionIOTarget;

public class CollectionScanStage extends ExplainStage {

    public CollectionScanStage(final CollScanNode collScan) {
        super(collScan);
    }

    @Override
    public long getRowCount() {
        // Uses examined documents: the scan hands each one it reads on to the filter step.
        return getCollectionScanInfo().getDocsExamined();
    }

    public CollScanNode getCollectionScanInfo() {
        return (CollScanNode) super.getStage();
    }

    @Override
    public ExplainTemplate getIoTarget() {
        CollScanNode collScan = getCollectionScanInfo();
        // Collection I/O is sized by examined documents, as the estimated size is.
        return new CollectionIOTarget(collScan.getDisplayName(), collScan.getDocsExamined(), collScan.getEstimatedSize());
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
