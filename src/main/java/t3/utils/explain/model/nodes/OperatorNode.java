package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class OperatorNode extends DiagramNode {
    protected OperatorNode(DiagramNode parent) {
        super(parent);
    }
}
