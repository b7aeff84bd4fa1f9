/*
 * Single-row text node for a document count: setCount sizes the node to its text, and layout
 * writes that text at the node's top-left cell.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.DiagramNode;
import t3.utils.view.impl.LineView;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.CountNode;

public class CountLabel
    extends CountNode
    implements ViewBuilder {

    public CountLabel(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setCount(long count) {
        // The text comes from the parent's formatting, so sizing has to follow super.setCount.
        super.setCount(count);
        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void layout(NodeState viewport) {
        ((LineView) viewport).putText(0, 0, getText());
    }
}
