package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class ContainerNode extends DiagramNode {
    protected ContainerNode(DiagramNode parent) {
        super(parent);
    }
}
