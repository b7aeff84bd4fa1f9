package t3.utils.explain.ascii;

import org.bson.Document;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.Viewport;
import t3.utils.view.impl.BoxView;
import t3.utils.view.impl.LineView;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.stage.DocsExaminedStage;
import t3.utils.explain.stage.IndexScanPlanNode;
import t3.utils.explain.steps.AggregationStage;
import t3.utils.explain.stage.steps.ArrayStage;
import t3.utils.explain.stage.steps.AssignStage;
import t3.utils.explain.stage.steps.BranchStage;
import t3.utils.explain.stage.steps.ChainMergeStage;
import t3.utils.explain.steps.CollectionScanStage;
import t3.utils.explain.steps.CountScanStage;
import t3.utils.explain.stage.steps.DefaultStage;
import t3.utils.explain.stage.steps.EmptyStage;
import t3.utils.explain.steps.EofStage;
import t3.utils.explain.steps.FetchStage;
import t3.utils.explain.steps.FilterStage;
import t3.utils.explain.steps.GeoNear2DStage;
import t3.utils.explain.stage.steps.GroupSortStage;
import t3.utils.explain.steps.IdHackStage;
import t3.utils.explain.stage.steps.IndexScanStage;
import t3.utils.explain.stage.steps.IntersectStage;
import t3.utils.explain.steps.LimitStage;
import t3.utils.explain.stage.steps.MergeStage;
import t3.utils.explain.stage.steps.NegationStage;
import t3.utils.explain.steps.ProjectionStage;
import t3.utils.explain.stage.steps.ReplaceStage;
import t3.utils.explain.stage.steps.SequenceStage;
import t3.utils.explain.steps.ShardMergeSortStage;
import t3.utils.explain.steps.SkipStage;
import t3.utils.explain.steps.SortKeyGeneratorStage;
import t3.utils.explain.stage.steps.SortMergeStage;
import t3.utils.explain.steps.SortStage;
import t3.utils.explain.stage.steps.TextSearchStage;
import t3.utils.explain.steps.UnsupportedStage;
import t3.utils.extjson.writers.ExtJsonEncoder;

/**
 * Box node for one explain stage: icon, multi-line title, optional duration, with the full plan
 * node as its description.
 */
public class StageNode
    extends DocumentNode
    implements BoxView {

    public StageNode(DiagramNode parent) {
        super(parent);
    }

    @Override
    public void setDocument(ExplainStage stage) {
        super.setDocument(stage);
        var iconLabel = addTitled(stageIcon(getDocument()));
        iconLabel.setY(0);
        // Each title line becomes its own label on the rows following the icon.
        var title = getDocument().getTitle().split("\n");
        var y = iconLabel.getBottom();
        for (int i = 0; i < title.length; i++) {
            addLabel(title[i])
                .setY(y++);
        }
        // Duration is shown only for default stages with a non-negative duration.
        if (getDocument().isDefault()) {
            var duration = getDocument().getDurationMillis();
            if (duration >= 0) {
                durationLabel = addLongValue(duration);
                durationLabel.setY(y++);
                durationLabel.setDescription(
                    new TextDescription(
                        "Stage duration",
                        String.format(
                            "This stage added %d millisecond(s) to query running time",
                            duration)));
            }
        }
        // Duration is right-aligned after the width is fixed. The hover text shows the plan node
        // as extended JSON.
        expandWidth(0);
        layoutDurationLabel();
        Document stageJS = stage.getPlanNode().toDocument();
        var stageText = new ExtJsonEncoder().convert(stageJS).text;
        setDescription(
            new TextDescription(String.join(" ", title), stageText));
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        centerChildren();
        // Centering moves the duration label too, so it is right-aligned again afterwards.
        layoutDurationLabel();
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        layoutDurationLabel();
    }

    private void layoutDurationLabel() {
        if (durationLabel != null) {
            var xLabel = getWidth() - durationLabel.getWidth() - 2;
            durationLabel.setX(xLabel);
            // The label sits on the last row inside the border. Example: height 6 puts it at y 4.
            var yLabel = getHeight() - 2;
            durationLabel.setY(yLabel);
        }
    }

    @Override
    public void layout(Viewport viewport) {
        drawBorder((LineView) viewport);
    }

    /**
     * Order matters only where one checked type extends another. Types not listed throw.
     */
    private static String stageIcon(ExplainStage stg) {
        if (stg instanceof AggregationStage) {
            return "$";
        }
        if (stg instanceof CollectionScanStage) {
            // A forward scan gets a down arrow, a backward scan an up arrow.
            return (((DocsExaminedStage) stg.getPlanNode()).isForward()) ? "\u2193{}" : "\u2191{}";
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
        if (stg instanceof IndexScanStage) {
            return (((IndexScanPlanNode) stg.getPlanNode()).isForward()) ? "\u2193\u2261" : "\u2191\u2261";
        }
        if (stg instanceof LimitStage) {
            return "\u2192\u2502";
        }
        if (stg instanceof IntersectStage) {
            return "\u2193\u2193";
        }
        if (stg instanceof SortMergeStage) {
            return "+Y";
        }
        if (stg instanceof SortStage) {
            return "{\u00b1}";
        }
        if (stg instanceof GroupSortStage) {
            return "{\u00b1}";
        }
        if (stg instanceof ProjectionStage) {
            return "{\u00b1}";
        }
        if (stg instanceof AssignStage) {
            return "\u2190=";
        }
        if (stg instanceof ReplaceStage) {
            return "AA\u2190BA";
        }
        if (stg instanceof ChainMergeStage) {
            return "\u2190C+A+B";
        }
        if (stg instanceof ShardMergeSortStage) {
            return "\u2190A+B+C";
        }
        if (stg instanceof SkipStage) {
            return "\u2502\u2192";
        }
        if (stg instanceof ArrayStage) {
            return "[AB]";
        }
        if (stg instanceof SequenceStage) {
            return "ABC";
        }
        if (stg instanceof SortKeyGeneratorStage) {
            return "{} \u2192 A";
        }
        if (stg instanceof MergeStage) {
            return "\u2190A+B";
        }
        if (stg instanceof BranchStage) {
            return "\u2190?\u2192";
        }
        if (stg instanceof TextSearchStage) {
            return "\u2190TXT";
        }
        if (stg instanceof NegationStage) {
            return "~Y";
        }
        if (stg instanceof UnsupportedStage) {
            return "??";
        }
        if (stg instanceof DefaultStage) {
            return "N/A";
        }
        if (stg instanceof EmptyStage) {
            return "N/A";
        }
        throw new IllegalArgumentException(String.format("no icon for %s", stg.getClass().getSimpleName()));
    }

    private DurationLabel durationLabel = null;

}
