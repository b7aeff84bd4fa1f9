package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.iotargets.IndexIOTarget;

public class IndexScanStage extends ExplainStage {

    public IndexScanStage(final t3.utils.explain.stage.IndexScanInfo indexScan) {
        super(indexScan);
    }

    /**
     * Uses examined keys, not returned rows, so the count shows scan work; e.g. 500 keys examined
     * with 20 returned reports 500.
     */
    @Override
    public long getRowCount() {
        return getIndexScanInfo().getExaminedCount();
    }

    public t3.utils.explain.stage.IndexScanInfo getIndexScanInfo() {
        return (t3.utils.explain.stage.IndexScanInfo) super.getStageInfo();
    }

    @Override
    public ExplainTemplate createSummary() {
        t3.utils.explain.stage.IndexScanInfo indexScan = getIndexScanInfo();
        // Index I/O is sized by examined count and key size rather than document size.
        return new IndexIOTarget(indexScan.getDisplayName(), indexScan.getExaminedCount(), indexScan.getKeysSize());
    }

    @Override
    public boolean isFetching() {
        // False because an index scan reads keys only; a following fetch step reads the documents.
        return false;
    }

    @Override
    public String getTitle() {
        return "Index scan";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/IndexScanStageStep.md";
    }

    @Override
    public NodeHandle getStageInfo() {
        return getIndexScanInfo();
    }
}
