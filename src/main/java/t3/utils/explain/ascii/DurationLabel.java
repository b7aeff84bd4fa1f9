/*
 * Single-row text node for a millisecond duration: setDuration sizes it to the formatted text, one
 * row high, and layout writes that text at its origin.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.DiagramNode;
import t3.utils.view.impl.LineView;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.DurationNode;

public class DurationLabel
    extends DurationNode
    implements ViewBuilder {

    public DurationLabel(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setDuration(long millis) {
        // Width is read from getText after the parent stores the value, so the node matches the
        // current text.
        super.setDuration(millis);
        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void layout(NodeState viewport) {
        ((LineView) viewport).putText(0, 0, getText());
    }

}
