/*
 * Draws one piece of text at its origin and keeps its size equal to the text's measured extent,
 * measuring again on every setText. Unlike the count and duration views it sets no background, and
 * its text colour comes from Theme for "text" with getSystemColor(2) passed alongside.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.nodes.TextNode;
import t3.utils.explain.ui.PlanView;
import t3.utils.explain.ui.PositionedFigure;

public class LabelView extends TextNode implements PlanView {

	public LabelView(DiagramNode parent) {
		super(parent);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		Point size = measureText(text);
		this.setWidth(size.x);
		this.setHeight(size.y);
	}

	@Override
	public void paint(GC gc) {
		gc.setForeground(Theme.resolveColorFrom("text", getSystemColor(2)));
		applyStyle(gc);
		gc.drawText(getText(), 0, 0);
	}

	@Override
	public void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}


}
