/*
 * Single-row label for a fixed string: setLabel stores the text and sizes the node to its length,
 * and layout writes it at the node's origin.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.DiagramNode;
import t3.utils.view.impl.LineView;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.IconNodeBase;

public class NameLabel
    extends IconNodeBase
    implements ViewBuilder {

    public NameLabel(DiagramNode parent) {
        super(parent);
    }

    /**
     * Must run before layout, which writes the stored label; a null text fails on length().
     */
    public void setLabel(String txt) {
        label = txt;
        setWidth(txt.length());
        setHeight(1);
    }

    @Override
    protected void layout(NodeState viewport) {
        ((LineView) viewport).putText(0, 0, label);
    }

    private String label;

}
