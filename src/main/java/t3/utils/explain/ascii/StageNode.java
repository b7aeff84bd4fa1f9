/*
 * Builds and draws the bordered box for one explain stage. The box holds an icon chosen by stage
 * type, the title lines below it, and, for default stages with a known time, a duration label
 * pinned near the lower right corner. setDocument creates these children and sets the stage's
 * Extended JSON as the description. setWidth and setHeight pin the duration label again after each
 * resize, so later sizing by the pipeline layout keeps it in the corner. layout draws only the
 * border.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import org.bson.Document;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.TextDescription;
import t3.utils.view.impl.BoxView;
import t3.utils.view.impl.LineView;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.stage.CollScanNode;
import t3.utils.explain.stage.IndexScanNode;
import t3.utils.explain.steps.AggregationStage;
import t3.utils.explain.steps.SortBufferStage;
import t3.utils.explain.steps.SingleShardStage;
import t3.utils.explain.steps.SubplanStage;
import t3.utils.explain.steps.ShardMergeStage;
import t3.utils.explain.steps.CollectionScanStage;
import t3.utils.explain.steps.CountScanStage;
import t3.utils.explain.steps.UnknownStage;
import t3.utils.explain.steps.UnavailableStage;
import t3.utils.explain.steps.EofStage;
import t3.utils.explain.steps.FetchStage;
import t3.utils.explain.steps.FilterStage;
import t3.utils.explain.steps.GeoNear2DStage;
import t3.utils.explain.steps.ProjectionOnlyStage;
import t3.utils.explain.steps.IdHackStage;
import t3.utils.explain.steps.MultiIteratorStage;
import t3.utils.explain.steps.LimitStage;
import t3.utils.explain.steps.SplitMergeStage;
import t3.utils.explain.steps.TextMatchStage;
import t3.utils.explain.steps.ProjectionStage;
import t3.utils.explain.steps.ShardingFilterStage;
import t3.utils.explain.steps.ProjectionNodeStage;
import t3.utils.explain.steps.ShardMergeSortStage;
import t3.utils.explain.steps.SkipStage;
import t3.utils.explain.steps.SortKeyGeneratorStage;
import t3.utils.explain.steps.OrStage;
import t3.utils.explain.steps.SortStage;
import t3.utils.explain.steps.TextStage;
import t3.utils.explain.steps.UnsupportedStage;
import t3.utils.extjson.writers.ExtJsonEncoder;

public class StageNode
    extends DocumentNode
    implements BoxView {

    public StageNode(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setDocument(ExplainStage stage) {
        super.setDocument(stage);
        // The icon takes row 0, and each newline-separated title line takes the next row below it.
        var iconLabel = addIcon(stageIcon(getDocument()));
        iconLabel.setY(0);
        var title = getDocument().getTitle().split("\n");
        var y = iconLabel.getBottom();
        for (int i = 0; i < title.length; i++) {
            addLabel(title[i])
                .setY(y++);
        }
        // A duration label is added only for default stages with a non-negative time. The row set
        // here is replaced by layoutDurationLabel.
        if (getDocument().isDefault()) {
            var duration = getDocument().getTimeMillis();
            if (duration >= 0) {
                durationLabel = addDuration(duration);
                durationLabel.setY(y++);
                durationLabel.setDescription(
                    new TextDescription(
                        "Stage duration",
                        String.format(
                            "This stage added %d millisecond(s) to query running time",
                            duration)));
            }
        }
        // The width is fitted to the children before the label is pinned, because pinning reads
        // the final width.
        expandWidth(0);
        layoutDurationLabel();
        // The description pairs the title lines, joined by spaces, with the stage document encoded
        // as Extended JSON text.
        Document stageJS = stage.getStage().getStageDocument();
        var stageText = new ExtJsonEncoder().convert(stageJS).text;
        setDescription(
            new TextDescription(String.join(" ", title), stageText));
    }

    /**
     * Pinning runs after centerChildren, so the duration label ends up on the right whatever the
     * centering did to it.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        centerChildren();
        layoutDurationLabel();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        layoutDurationLabel();
    }

    /**
     * The label ends two columns before the right edge and sits two rows above the bottom: width
     * 20, label width 5 and height 6 give x 13 and y 4.
     */
    private void layoutDurationLabel() {
        if (durationLabel != null) {
            var xLabel = getWidth() - durationLabel.getWidth() - 2;
            durationLabel.setX(xLabel);
            var yLabel = getHeight() - 2;
            durationLabel.setY(yLabel);
        }
    }

    @Override
    public void layout(NodeState viewport) {
        drawBorder((LineView) viewport);
    }

    /**
     * Checks run in this order and the first match wins, so a type that extends another listed
     * type gets the earlier icon. Collection and index scans cast their underlying stage to read
     * the scan direction and pick one of two direction marks. Any other type throws
     * IllegalArgumentException.
     */
    private static String stageIcon(ExplainStage stg) {
        if (stg instanceof AggregationStage) {
            return "$";
        }
        if (stg instanceof CollectionScanStage) {
            return (((CollScanNode) stg.getStage()).isForward()) ? "\u2193{}" : "\u2191{}";
        }
        if (stg instanceof CountScanStage) {
            return "\u2193\u2261";
        }
        if (stg instanceof EofStage) {
            return "\u00d8";
        }
        if (stg instanceof FetchStage) {
            return "_id \u2192 {}";
        }
        if (stg instanceof FilterStage) {
            return "\u2190Y";
        }
        if (stg instanceof GeoNear2DStage) {
            return "2D";
        }
        if (stg instanceof IdHackStage) {
            return "_id \u2192 {}";
        }
        if (stg instanceof t3.utils.explain.steps.IndexScanStage) {
            return (((IndexScanNode) stg.getStage()).isForward()) ? "\u2193\u2261" : "\u2191\u2261";
        }
        if (stg instanceof LimitStage) {
            return "\u2192\u2502";
        }
        if (stg instanceof MultiIteratorStage) {
            return "\u2193\u2193";
        }
        if (stg instanceof OrStage) {
            return "+Y";
        }
        if (stg instanceof ProjectionNodeStage) {
            return "{\u00b1}";
        }
        if (stg instanceof ProjectionOnlyStage) {
            return "{\u00b1}";
        }
        if (stg instanceof ProjectionStage) {
            return "{\u00b1}";
        }
        if (stg instanceof SingleShardStage) {
            return "\u2190=";
        }
        if (stg instanceof ShardingFilterStage) {
            return "AA\u2190BA";
        }
        if (stg instanceof ShardMergeStage) {
            return "\u2190C+A+B";
        }
        if (stg instanceof ShardMergeSortStage) {
            return "\u2190A+B+C";
        }
        if (stg instanceof SkipStage) {
            return "\u2502\u2192";
        }
        if (stg instanceof SortBufferStage) {
            return "[AB]";
        }
        if (stg instanceof SortStage) {
            return "ABC";
        }
        if (stg instanceof SortKeyGeneratorStage) {
            return "{} \u2192 A";
        }
        if (stg instanceof SplitMergeStage) {
            return "\u2190A+B";
        }
        if (stg instanceof SubplanStage) {
            return "\u2190?\u2192";
        }
        if (stg instanceof TextStage) {
            return "\u2190TXT";
        }
        if (stg instanceof TextMatchStage) {
            return "~Y";
        }
        if (stg instanceof UnsupportedStage) {
            return "??";
        }
        if (stg instanceof UnknownStage) {
            return "N/A";
        }
        if (stg instanceof UnavailableStage) {
            return "N/A";
        }
        throw new IllegalArgumentException(String.format("no icon for %s", stg.getClass().getSimpleName()));
    }

    /**
     * Null when no duration is shown, in which case layoutDurationLabel does nothing.
     */
    private DurationLabel durationLabel = null;

}
