/*
 * Index counterpart of the collection target: the same base-class wiring, with type "Index" and
 * its own markdown resource path.
 */
package t3.utils.iotargets;

import t3.utils.explain.ExplainTemplate;

public class IndexIOTarget extends ExplainTemplate {

    public IndexIOTarget(String serverName, long dbOp, long indexOp) {
        super(serverName, dbOp, indexOp);
    }

    @Override
    public String getType() {
        return "Index";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/iotargets/IndexIOTarget.md";
    }
}
