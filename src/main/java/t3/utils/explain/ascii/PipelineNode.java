/*
 * Lays out one query pipeline as a left-to-right row of stage boxes joined by arrows. I/O target
 * boxes hang below the stages that have one, and nested sub-pipelines are stacked to the right.
 * layoutStages does the work in one pass: a running column x moves past each stage, and each
 * created node is positioned and collected into a list for its kind. At the end the node's size is
 * set from x and the tallest extent seen, and the lists go to addScrollableText. Sub-pipelines are
 * built through addPipeline. The node itself draws nothing and never reports a hit.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import java.util.ArrayList;

import app.utils.TextUtils2;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.TextDescription;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.RootNode;

public class PipelineNode
    extends RootNode
    implements ViewBuilder {

    public PipelineNode(DiagramNode parent) {
        super(parent);
    }

    public void layoutStages(NodeHandle pipeline) {
        var subqueries = pipeline.getChildren();
        var x = 0;
        var maxvalueWidth = 0;
        var maxmaxWidth = 0;
        var subqueriesHeight = 0;
        // Horizontal gap between the last stage and the subquery column: 6 for one subquery plus 4
        // for each further one, so three subqueries give 14. Each later subquery arrow gets its
        // own vertical lane.
        var vOff = (subqueries.isEmpty()) ? 0 : (6 + 4 * (subqueries.size() - 1));
        var stages = pipeline.getViews();
        var stageItems = new ArrayList<StageNode>();
        var stageIcons = new ArrayList<IOTargetNode>();
        var stageArrows = new ArrayList<ArrowNode>();
        var subqueryArrows = new ArrayList<ArrowNode>();
        var stageCounters = new ArrayList<CountLabel>();
        var texts = new ArrayList<TextLabel>();
        var queryItems = new ArrayList<PipelineNode>();
        boolean first = true;
        for (var stage : stages) {

            // add the stage arrow if needed
            if (!first) {
                // Between stages, an arrow runs along row 1 from column x+6 to x-2. Its width of 9
                // then moves x by 6, so the next stage starts at the arrow's x+6 end and the other
                // end sits two columns inside the previous stage.
                var nextPath = addArrow(
                    new GridPos(x + 6, 1),
                    new GridPos(x - 2, 1));
                nextPath.setDescription(
                    new TextDescription(
                        "Stage execution step",
                        "This arrow indicates processing of the documents within the same stage"));
                x += nextPath.getWidth() - 3;
                // maxmaxWidth holds the largest vertical extent seen so far and feeds the final
                // height.
                maxmaxWidth = Math.max(maxmaxWidth, nextPath.getHeight());
                stageArrows.add(nextPath);
                var n = stage.getRowCount();
                // A negative row count means none is known, so no counter is added. Otherwise the
                // counter sits one row above the arrow, ending one column before the arrow's right
                // edge.
                if (0 <= n) {
                    var counter = addCount(n);
                    counter.setX(nextPath.getRight() - counter.getWidth() - 1);
                    counter.setY(nextPath.getY() - 1);
                    counter.setDescription(
                        new TextDescription(
                            "Document(s) examined",
                            String.format(
                                "%d document(s)",
                                n)));
                    stageCounters.add(counter);
                }
            }

            // add and layout the stage node
            var stageItem = addStage(stage);
            stageItem.setX(x);
            // Each stage is at least two rows taller than the number of subqueries, leaving room
            // for subquery arrows that end at rows 1 through size.
            if (stageItem.getHeight() < (2 + subqueries.size())) {
                stageItem.setHeight(2 + subqueries.size());
            }
            stageItems.add(stageItem);

            // add the IO target info (icon and text), and the arrow
            var io = stage.getIoTarget();
            if (io != null) {
                // If the icon comes out wider than the stage, the stage is widened to match. The
                // icon is then centred under the stage, one row below its bottom.
                var icon = addIOTarget(io, stageItem.getWidth() - 6, 2 * stageItem.getWidth());
                if (stageItem.getWidth() < icon.getWidth()) {
                    stageItem.setWidth(icon.getWidth());
                }
                var x2 = stageItem.getX() + (stageItem.getWidth() - icon.getWidth()) / 2;
                icon.setX(x2);
                icon.setY(stageItem.getBottom() + 1);
                stageIcons.add(icon);
                // getMaxVersion is shown as the byte count and getMinVersion as the operation
                // count. A byte label is added only when both are non-negative.
                var nbytes = io.getMaxVersion();
                var nops = io.getMinVersion();
                ArrowNode iconPath;
                // Random access draws a zigzag: down one row from the stage's centre column,
                // across the stage bottom to two columns into the icon, then down into the icon.
                // The byte label sits on the stage bottom, two columns right of the centre.
                if (stage.isRandomAccess()) {
                    iconPath = addArrow(
                        new GridPos(stageItem.getX() + stageItem.getWidth() / 2, stageItem.getBottom() - 1),
                        new GridPos(stageItem.getX() + stageItem.getWidth() / 2, stageItem.getBottom()),
                        new GridPos(icon.getX() + 2, stageItem.getBottom()),
                        new GridPos(icon.getX() + 2, icon.getY() + 1));
                    iconPath.setDescription(
                        new TextDescription(
                            "Random I/O operation",
                            String.format(
                                "The zigzag arrow indicates that the target %s is accessed in random order",
                                io.getType().toLowerCase())));
                    if (0 <= nops) {
                        var desc = new TextDescription(
                            "I/O operation count",
                            String.format(
                                "%d I/O operation(s)%s",
                                nops,
                                0 <= nbytes ? String.format(", estimated %d byte(s)", nbytes) : ""));
                        if (0 <= nbytes) {
                            var label = addLabel(TextUtils2.formatBytes(nbytes));
                            label.setY(stageItem.getBottom());
                            label.setX(stageItem.getX() + stageItem.getWidth() / 2 + 2);
                            label.setDescription(desc);
                            texts.add(label);
                        }
                    }
                } else {
                    // Sequential access draws an L: down from two columns into the icon to its
                    // second row, then right to four columns before its right edge. The byte label
                    // starts at the icon's x+4 on the stage bottom row.
                    iconPath = addArrow(
                        new GridPos(icon.getX() + 2, stageItem.getBottom() - 1),
                        new GridPos(icon.getX() + 2, icon.getY() + 1),
                        new GridPos(icon.getRight() - 4, icon.getY() + 1));
                    iconPath.setDescription(
                        new TextDescription(
                            "Sequential I/O operation",
                            String.format(
                                "The L-shaped arrow indicates that the target %s is accessed sequentially",
                                io.getType().toLowerCase())));
                    if (0 <= nops) {
                        var desc = new TextDescription(
                            "I/O operation count",
                            String.format(
                                "%d I/O operation(s)%s",
                                nops,
                                0 <= nbytes ? String.format(", estimated %d byte(s)", nbytes) : ""));
                        if (0 <= nbytes) {
                            var label = addLabel(TextUtils2.formatBytes(nbytes));
                            label.setY(stageItem.getBottom());
                            x2 = icon.getX() + 4;
                            label.setX(x2);
                            label.setDescription(desc);
                            texts.add(label);
                        }
                    }
                }
                stageArrows.add(iconPath);
                // x moves past whichever of the stage and its icon is wider. The vertical extent
                // runs from the stage top to the icon bottom.
                x += Math.max(stageItem.getWidth(), icon.getWidth());
                maxmaxWidth = Math.max(maxmaxWidth, icon.getBottom() - stageItem.getY());
            } else {
                x += stageItem.getWidth();
                maxmaxWidth = Math.max(maxmaxWidth, stageItem.getHeight());
            }
            first = false;
        }

        // add and layout the subqueries
        for (int i = 0; i < subqueries.size(); i++) {
            var subqueryHandle = subqueries.get(i);
            // add and layout the sub-query
            var subqueryItem = addPipeline(subqueryHandle);
            // Subqueries stack top-down in one column with a one-row gap: heights 5 and 3 place
            // them at rows 0 and 6 and bring subqueriesHeight to 9.
            subqueryItem.setX(x + vOff);
            if (i == 0) {
                subqueryItem.setY(subqueriesHeight);
                subqueriesHeight = subqueryItem.getHeight();
            } else {
                subqueryItem.setY(subqueriesHeight + 1);
                subqueriesHeight += subqueryItem.getHeight() + 1;
            }
            maxvalueWidth = Math.max(maxvalueWidth, subqueryItem.getWidth());
            queryItems.add(subqueryItem);
            // add the arrows
            ArrowNode subqueryPath;
            // The first subquery joins along row 1 with a straight arrow. Later ones leave the
            // subquery's second row and turn in lane column x+vOff-4i-1, which for i=1 is five
            // columns left of the subquery. They then enter the stage area at row i+1 and end at
            // x-2.
            if (i == 0) {
                subqueryPath = addArrow(
                    new GridPos(x + vOff, 1),
                    new GridPos(x - 2, 1));
            } else {
                subqueryPath = addArrow(
                    new GridPos(x + vOff, subqueryItem.getY() + 1),
                    new GridPos(x + vOff - 4 * i - 1, subqueryItem.getY() + 1),
                    new GridPos(x + vOff - 4 * i - 1, i + 1),
                    new GridPos(x - 2, i + 1));
            }
            subqueryArrows.add(subqueryPath);
            subqueryPath.setDescription(
                new TextDescription(
                    "Next stage",
                    "This arrow indicates transfer of the documents to the next stage"));
            var nout = subqueryHandle.getReturned();
            // A count is shown only when it is non-negative. It ends at the subquery's left edge,
            // two rows above the arrow's bottom.
            if (nout >= 0) {
                var counter = addCount(nout);
                counter.setX(x + vOff - counter.getWidth());
                counter.setY(subqueryPath.getBottom() - 2);
                counter.setDescription(
                    new TextDescription(
                        "Document count",
                        String.format(
                            "%d document(s)",
                            nout)));
                stageCounters.add(counter);
            }
        }

        // layout this pipeline itself
        setWidth(x + vOff + maxvalueWidth);
        setHeight(Math.max(maxmaxWidth, subqueriesHeight));
        // add all the elements
        stageItems.forEach(this::addScrollableText);
        queryItems.forEach(this::addScrollableText);
        stageIcons.forEach(this::addScrollableText);
        stageArrows.forEach(this::addScrollableText);
        subqueryArrows.forEach(this::addScrollableText);
        texts.forEach(this::addScrollableText);
        stageCounters.forEach(this::addScrollableText);
    }

    @Override
    public void layout(NodeState viewport) {
    }

    /**
     * Hits are left to child nodes; the pipeline area itself never matches.
     */
    @Override
    protected boolean hitsAt(NodeState viewport, int x, int y) {
        return false;
    }

}
