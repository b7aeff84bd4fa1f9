/*
 * Holds the explain template an I/O target node shows; PlanView.addIOTarget sets it right after
 * creation, before adding the truncated name.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class IOTargetNodeBase extends DiagramNode {
    private t3.utils.explain.ExplainTemplate operator;

    protected IOTargetNodeBase(DiagramNode parent) {
        super(parent);
    }

    protected t3.utils.explain.ExplainTemplate getOperator() {
        return operator;
    }

    protected void setOperator(t3.utils.explain.ExplainTemplate t3) {
        this.operator = t3;
    }
}
