/*
 * Abstract diagram-node base that adds nothing beyond the parent-linked DiagramNode constructor.
 */
package t3.utils.explain.model.nodes;

import t3.utils.explain.model.DiagramNode;

public abstract class IconNodeBase extends DiagramNode {
    protected IconNodeBase(DiagramNode parent) {
        super(parent);
    }
}
