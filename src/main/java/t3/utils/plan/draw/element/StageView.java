/*
 * Builds the box for one plan stage from its ExplainStage: an icon chosen by stage type, one label
 * per title line, and a duration view when isDefault() is true and the time is not negative.
 * setDocument stacks these from the top, runs layoutAll(0) and then pins the duration to the
 * bottom-right corner. setWidth and setHeight pin it again on each resize, and setWidth also
 * re-centres the children. bottomMargin leaves half a char width below the box contents when a
 * duration is shown.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.nodes.DocumentNode;
import t3.utils.explain.steps.AggregationStage;
import t3.utils.explain.steps.CollectionScanStage;
import t3.utils.explain.steps.CountScanStage;
import t3.utils.explain.steps.EofStage;
import t3.utils.explain.steps.FetchStage;
import t3.utils.explain.steps.FilterStage;
import t3.utils.explain.steps.GeoNear2DStage;
import t3.utils.explain.steps.IdHackStage;
import t3.utils.explain.steps.IndexScanStage;
import t3.utils.explain.steps.LimitStage;
import t3.utils.explain.steps.MultiIteratorStage;
import t3.utils.explain.steps.OrStage;
import t3.utils.explain.steps.ProjectionNodeStage;
import t3.utils.explain.steps.ProjectionOnlyStage;
import t3.utils.explain.steps.ProjectionStage;
import t3.utils.explain.steps.SingleShardStage;
import t3.utils.explain.steps.ShardingFilterStage;
import t3.utils.explain.steps.ShardMergeStage;
import t3.utils.explain.steps.ShardMergeSortStage;
import t3.utils.explain.steps.SkipStage;
import t3.utils.explain.steps.SortBufferStage;
import t3.utils.explain.steps.SortStage;
import t3.utils.explain.steps.SortKeyGeneratorStage;
import t3.utils.explain.steps.SplitMergeStage;
import t3.utils.explain.steps.SubplanStage;
import t3.utils.explain.steps.TextStage;
import t3.utils.explain.steps.TextMatchStage;
import t3.utils.explain.steps.UnknownStage;
import t3.utils.explain.steps.UnsupportedStage;
import t3.utils.explain.steps.UnavailableStage;
import t3.utils.explain.ui.LayoutContainer;
import t3.utils.explain.ui.PositionedFigure;

public class StageView extends DocumentNode implements LayoutContainer {

	private IconView iconNode;
	/**
	 * Null unless a duration was added, and every resize reads it.
	 */
	private DurationView durationLabel = null;

	public StageView(DiagramNode parent) {
		super(parent);
	}

	@Override
	public void paint(GC gc) {
		paintBorder(gc);
	}

	@Override
	public void setDocument(ExplainStage document) {
		super.setDocument(document);
		// iconFor runs before addIcon, so an unsupported stage type throws before any child is
		// added.
		this.iconNode = addIcon(iconFor(getDocument()));
		this.iconNode.setY(0);
		// A title with n newline-separated lines gives n labels stacked from the icon's bottom,
		// and split drops trailing empty strings, so a trailing newline adds no label.
		String[] lines = getDocument().getTitle().split("\n");
		int y = iconNode.getBottom();
		for (int i = 0; i < lines.length; i++) {
			LabelView connector = addLabel(lines[i]);
			connector.setY(y);
			y += connector.getHeight();
		}
		// A stage with isDefault() false, or with a negative time, gets no duration view and keeps
		// the default bottom margin.
		if (getDocument().isDefault()) {
			long durationMs = getDocument().getTimeMillis();
			if (durationMs >= 0) {
				durationLabel = addDuration(durationMs);
				// This y places the duration half a char width below the title for layoutAll, and
				// layoutDuration then sets both its x and y again.
				durationLabel.setY(y + getCharWidth() / 2);
				durationLabel.setDescription(new TextDescription(
						"Stage duration",
						String.format("This stage added %d millisecond(s) to query running time", durationMs)));
			}
		}
		layoutAll(0);
		layoutDuration();
		setDescription(document.getDescription());
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		// Pinning after centring means the duration's x is the one layoutDuration sets, whatever
		// centerChildren did.
		centerChildren();
		layoutDuration();
	}

	@Override
	public void setHeight(int height) {
		super.setHeight(height);
		layoutDuration();
	}

	@Override
	public int bottomMargin() {
		return durationLabel == null ? LayoutContainer.super.bottomMargin() : getCharWidth() / 2;
	}

	/**
	 * Anchors to the bottom-right corner: width 120, duration width 40 and char width 8 give x =
	 * 120 - 40 - 8 = 72, and height 100 with duration height 16 gives y = 100 - 16 - 4 = 80.
	 */
	private void layoutDuration() {
		if (durationLabel != null) {
			durationLabel.setX(getWidth() - durationLabel.getWidth() - getCharWidth());
			durationLabel.setY(getHeight() - durationLabel.getHeight() - getCharWidth() / 2);
		}
	}

	@Override
	public void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}

	/**
	 * Types are tested in this order and the first match wins. Three projection types share one
	 * icon, as do the shard merge and split merge stages, and any type not listed throws
	 * IllegalArgumentException.
	 */
	private static String iconFor(ExplainStage document) {
		if (document instanceof AggregationStage) {
			return "t3/explain/icons/cog_arrow_left.png";
		} else if (document instanceof CollectionScanStage) {
			// getStage() must be a CollScanNode here, or the cast throws ClassCastException.
			return ((t3.utils.explain.stage.CollScanNode)document.getStage()).isForward() ?
					"t3/explain/icons/table_arrow_down.png" :
					"t3/explain/icons/table_arrow_up.png";
		} else if (document instanceof CountScanStage) {
			return "t3/explain/icons/count_scan.png";
		} else if (document instanceof EofStage) {
			return "t3/explain/icons/eof.png";
		} else if (document instanceof FetchStage) {
			return "t3/explain/icons/table_lookup.png";
		} else if (document instanceof FilterStage) {
			return "t3/explain/icons/filter.png";
		} else if (document instanceof GeoNear2DStage) {
			return "t3/explain/icons/map.png";
		} else if (document instanceof IdHackStage) {
			return "t3/explain/icons/id_hack.png";
		} else if (document instanceof IndexScanStage) {
			// Likewise, getStage() must be the IndexScanNode plan node for index scans.
			return ((t3.utils.explain.stage.IndexScanNode)document.getStage()).isForward() ?
					"t3/explain/icons/index_scan_az.png" :
					"t3/explain/icons/index_scan_za.png";
		} else if (document instanceof LimitStage) {
			return "t3/explain/icons/formatting_top_items.png";
		} else if (document instanceof MultiIteratorStage) {
			return "t3/explain/icons/multi_iterator.png";
		} else if (document instanceof OrStage) {
			return "t3/explain/icons/or.png";
		} else if (document instanceof ProjectionNodeStage) {
			return "t3/explain/icons/projection.png";
		} else if (document instanceof ProjectionOnlyStage) {
			return "t3/explain/icons/projection.png";
		} else if (document instanceof ProjectionStage) {
			return "t3/explain/icons/projection.png";
		} else if (document instanceof SingleShardStage) {
			return "t3/explain/icons/arrow_left.png";
		} else if (document instanceof ShardingFilterStage) {
			return "t3/explain/icons/filter_key.png";
		} else if (document instanceof ShardMergeStage) {
			return "t3/explain/icons/merge.png";
		} else if (document instanceof ShardMergeSortStage) {
			return "t3/explain/icons/sort_merge.png";
		} else if (document instanceof SkipStage) {
			return "t3/explain/icons/formatting_bottom_items.png";
		} else if (document instanceof SortBufferStage) {
			return "t3/explain/icons/sort_buffer.png";
		} else if (document instanceof SortStage) {
			return "t3/explain/icons/sort_asc_az.png";
		} else if (document instanceof SortKeyGeneratorStage) {
			return "t3/explain/icons/sort_key_generator.png";
		} else if (document instanceof SplitMergeStage) {
			return "t3/explain/icons/merge.png";
		} else if (document instanceof SubplanStage) {
			return "t3/explain/icons/subplan.png";
		} else if (document instanceof TextStage) {
			return "t3/explain/icons/text.png";
		} else if (document instanceof TextMatchStage) {
			return "t3/explain/icons/text_match.png";
		} else if (document instanceof UnknownStage) {
			// Unknown, unsupported and unavailable stages still get icons instead of throwing.
			return "t3/explain/icons/cog.png";
		} else if (document instanceof UnsupportedStage) {
			return "t3/explain/icons/cancel.png";
		} else if (document instanceof UnavailableStage) {
			return "t3/explain/icons/warning.png";
		} else {
			throw new IllegalArgumentException(
					String.format("no icon for %s", document.getClass().getSimpleName()));
		}
	}
}
