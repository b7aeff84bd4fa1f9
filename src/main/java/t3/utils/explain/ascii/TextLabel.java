/*
 * Single-row text node: setText sizes it to the stored text, and layout writes that text starting
 * at the node's top-left cell.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.DiagramNode;
import t3.utils.view.impl.LineView;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.TextNode;

public class TextLabel
    extends TextNode
    implements ViewBuilder {

    public TextLabel(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setText(String text) {
        // Width follows getText after the parent stores the value, so the layout write fits the
        // node.
        super.setText(text);
        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void layout(NodeState viewport) {
        ((LineView) viewport).putText(0, 0, getText());
    }

}
