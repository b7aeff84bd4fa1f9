/*
 * Draws a bordered box holding a title and, when getRows is non-negative, a duration label for the
 * whole request under the title near the right edge. setText builds both children and sizes the
 * box; layout draws only the border.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.TextDescription;
import t3.utils.view.impl.BoxView;
import t3.utils.view.impl.LineView;
import t3.utils.explain.model.nodes.ExplainNodeBase;

public class TotalTimeNode
    extends ExplainNodeBase
    implements BoxView {

    public TotalTimeNode(DiagramNode parent) {
        super(parent);
    }

    public void setText(String title) {
        var label = addLabel(title);
        label.setY(0);
        // getRows supplies the millisecond value that is shown.
        var duration = getRows();
        if (duration >= 0) {
            durationLabel = addDuration(duration);
            durationLabel.setY(label.getBottom());
            durationLabel.setDescription(
                new TextDescription(
                    "Total request duration",
                    String.format(
                        "The entire query took %d millisecond(s) to run",
                        duration)));
        }
        // Width is fitted to the children with an extra 10, then the label's column is set two
        // from the right edge; its row stays just under the title.
        expandWidth(10);
        layoutDurationLabel();
    }

    private void layoutDurationLabel() {
        if (durationLabel != null) {
            var xLabel = getWidth() - durationLabel.getWidth() - 2;
            durationLabel.setX(xLabel);
        }
    }

    /**
     * Resizing re-centres all children.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        centerChildren();
    }

    @Override
    public void layout(NodeState viewport) {
        drawBorder((LineView) viewport);
    }

    DurationLabel durationLabel = null;
}
