/*
 * Diagram-node base that reaches the explain result through the presenter; getRows returns that
 * result's execution time in milliseconds.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class ExplainNodeBase extends DiagramNode {
    protected ExplainNodeBase(DiagramNode parent) {
        super(parent);
    }

    public t3.utils.explain.ExplainDocument getRoot() {
        return getPresenter().getResult();
    }

    public long getRows() {
        return getRoot().getExecutionTimeMillis();
    }
}
