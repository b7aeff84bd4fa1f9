/*
 * Explain template for a collection I/O target. It passes the server name and both long values to
 * the base class, and names its type and its markdown resource.
 */
package t3.utils.iotargets;

import t3.utils.explain.ExplainTemplate;

public class CollectionIOTarget extends ExplainTemplate {

    public CollectionIOTarget(String serverName, long dbOp, long collOp) {
        super(serverName, dbOp, collOp);
    }

    @Override
    public String getType() {
        return "Collection";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/iotargets/CollectionIOTarget.md";
    }
}
