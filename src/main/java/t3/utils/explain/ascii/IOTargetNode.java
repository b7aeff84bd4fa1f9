/*
 * Draws the bordered box for a stage's I/O target, stacking an icon chosen by target kind, the
 * target type and a truncated display name on rows 0, 1 and 2, all centred. setOperator must run
 * before layoutTitle, which reads the operator to add the name row and then widens the box.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import app.utils.TextUtils2;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.model.DiagramNode;
import t3.utils.view.impl.BoxView;
import t3.utils.view.impl.LineView;
import t3.utils.explain.model.nodes.IOTargetNodeBase;
import t3.utils.iotargets.CollectionIOTarget;
import t3.utils.iotargets.IndexIOTarget;

public class IOTargetNode
    extends IOTargetNodeBase
    implements BoxView {

    public IOTargetNode(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setOperator(ExplainTemplate io) {
        super.setOperator(io);
        addIcon(iconFor(getOperator())).setY(0);
        addLabel(getOperator().getType()).setY(1);
    }

    /**
     * The display name is cut by TextUtils2.truncateHead to maxlen minus 4, and dx is passed on to
     * expandWidth.
     */
    public void layoutTitle(int dx, int maxlen) {
        addLabel(TextUtils2.truncateHead(getOperator().getDisplayName(), maxlen - 4))
            .setY(2);
        expandWidth(dx);
    }

    /**
     * Each resize re-centres every child row.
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

    /**
     * Only collection and index targets have icons; any other kind throws
     * IllegalArgumentException.
     */
    private static String iconFor(ExplainTemplate io) {
        if (io instanceof CollectionIOTarget) {
            return "{}";
        }
        if (io instanceof IndexIOTarget) {
            return "\u2261\u2261"; // lines
        }
        throw new IllegalArgumentException(
            String.format(
                "no icon for %s", io.getClass().getSimpleName()));
    }

}
