/*
 * Shows a duration in milliseconds as text and resizes itself to the measured text after each
 * setDuration, so its box matches what paint draws. paint draws the text at the origin over the
 * secondary background, in the colour Theme.resolveColorFrom gives for "text", with
 * getSystemColor(2) passed alongside.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.nodes.DurationNode;
import t3.utils.explain.ui.PlanView;
import t3.utils.explain.ui.PositionedFigure;

public class DurationView extends DurationNode implements PlanView {

	public DurationView(DiagramNode parent) {
		super(parent);
	}

	@Override
	public void setDuration(long durationMs) {
		super.setDuration(durationMs);
		Point size = measureText(getText());
		setWidth(size.x);
		setHeight(size.y);
	}

	@Override
	public void paint(GC gc) {
		gc.setBackground(getSecondaryBackground());
		gc.setForeground(Theme.resolveColorFrom("text", getSystemColor(2)));
		applyStyle(gc);
		gc.drawText(getText(), 0, 0);
	}

	@Override
	public void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}

}
