/*
 * Builds the final result box: an icon that shows whether the root failed, the given text below
 * it, and a duration view carrying the getRows() value when that value is zero or more. Children
 * are placed with layoutAll(10), and the duration is then pinned one char width in from the right
 * edge.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.TextDescription;
import t3.utils.explain.model.nodes.ExplainNodeBase;
import t3.utils.explain.ui.LayoutContainer;
import t3.utils.explain.ui.PositionedFigure;

public class ResultView extends ExplainNodeBase implements LayoutContainer {

	/**
	 * Null when no duration was added, and both bottomMargin and layoutDuration check for that.
	 */
	private DurationView durationLabel = null;

	public ResultView(DiagramNode parent) {
		super(parent);
	}

	public void setText(String text) {
		IconView icon = addIcon(
				getRoot().isFailed() ?
						"t3/explain/icons/table_error.png" :
						"t3/explain/icons/table_valid.png");
		LabelView connector = addLabel(text);
		connector.setY(icon.getBottom());
		long rows = getRows();
		if (rows >= 0) {
			durationLabel = addDuration(rows);
			durationLabel.setY(connector.getBottom() + getCharWidth() / 2);
			durationLabel.setDescription(new TextDescription(
					"Total request duration",
					String.format("The entire query took %d millisecond(s) to run", rows)));
		}
		layoutAll(10);
		layoutDuration();
	}

	@Override
	public int bottomMargin() {
		// With a duration shown, the bottom margin is half a char width.
		return durationLabel == null ? LayoutContainer.super.bottomMargin() : getCharWidth() / 2;
	}

	private void layoutDuration() {
		if (durationLabel != null) {
			// x uses the width at the moment setText runs, and no setWidth override here moves it
			// later.
			durationLabel.setX(getWidth() - durationLabel.getWidth() - getCharWidth());
		}
	}

	@Override
	public void paint(GC gc) {
		paintBorder(gc);
	}

	@Override
	protected void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}


}
