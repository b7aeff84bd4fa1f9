/*
 * Describes an index scan step. Keys examined serve as both the row count and the I/O volume,
 * sized by the index key size, and access is marked sequential.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.iotargets.IndexIOTarget;

public class IndexScanStage extends ExplainStage {

    /**
     * The node type is written fully qualified instead of imported. getIndexScanInfo's cast relies
     * on this constructor being the only way the node is set here.
     */
    public IndexScanStage(final t3.utils.explain.stage.IndexScanNode indexScan) {
        super(indexScan);
    }

    @Override
    public long getRowCount() {
        return getIndexScanInfo().getKeysExamined();
    }

    public t3.utils.explain.stage.IndexScanNode getIndexScanInfo() {
        return (t3.utils.explain.stage.IndexScanNode) super.getStage();
    }

    @Override
    public ExplainTemplate getIoTarget() {
        t3.utils.explain.stage.IndexScanNode indexScan = getIndexScanInfo();
        return new IndexIOTarget(indexScan.getDisplayName(), indexScan.getKeysExamined(), indexScan.getKeysSize());
    }

    @Override
    public boolean isRandomAccess() {
        // False marks a sequential read of the index, unlike the fetch and id lookup steps, which
        // return true.
        return false;
    }

    @Override
    public String getTitle() {
        return "Index scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/IndexScanStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getIndexScanInfo();
    }
}
