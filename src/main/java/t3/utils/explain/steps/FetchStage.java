/*
 * Describes a fetch step that reads documents from a collection. Returned documents serve as both
 * the row count and the I/O volume, and the access is marked random.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.FetchNode;
import t3.utils.iotargets.CollectionIOTarget;

public class FetchStage extends ExplainStage {

    public FetchStage(final FetchNode fetch) {
        super(fetch);
    }

    @Override
    public long getRowCount() {
        return getFetchInfo().getReturned();
    }

    /**
     * The cast holds because the constructor takes only a FetchNode.
     */
    public FetchNode getFetchInfo() {
        return (FetchNode) super.getStage();
    }

    @Override
    public ExplainTemplate getIoTarget() {
        FetchNode fetch = getFetchInfo();
        // The I/O target is sized by returned documents together with the node's estimated size.
        return new CollectionIOTarget(fetch.getDisplayName(), fetch.getReturned(), fetch.getEstimatedSize());
    }

    @Override
    public boolean isRandomAccess() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Fetch document";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/FetchStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getFetchInfo();
    }
}
