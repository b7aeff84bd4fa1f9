/*
 * Builds the box for an IOTarget operator as a column of children: an icon picked by target type,
 * a label with the operator's type, and then the display name cut to fit. offset is the running y
 * for the next child, so children stack in call order and setOperator must run before
 * addTruncatedName. Changing the width re-centres the children.
 */
package t3.utils.plan.draw.element;

import org.eclipse.swt.graphics.GC;

import app.utils.TextUtils2;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.nodes.IOTargetNodeBase;
import t3.utils.explain.ui.LayoutContainer;
import t3.utils.explain.ui.PositionedFigure;
import t3.utils.iotargets.CollectionIOTarget;
import t3.utils.iotargets.IndexIOTarget;

public class IOTargetView extends IOTargetNodeBase implements LayoutContainer {

	/**
	 * Only ever grows in the code shown, so repeated calls keep stacking below earlier children.
	 */
	int offset = 0;

	public IOTargetView(DiagramNode parent) {
		super(parent);
	}

	@Override
	public void paint(GC gc) {
		paintBorder(gc);
	}

	@Override
	public void setOperator(ExplainTemplate operator) {
		super.setOperator(operator);
		setDescription(operator.getDescription());
		final IconView icon = addIcon(iconFor(getOperator()));
		icon.setY(offset);
		offset += icon.getHeight();
		final LabelView label = addLabel(this.getOperator().getType());
		label.setY(offset);
		offset += label.getHeight();
	}

	public void addTruncatedName(int margin, int width) {
		final LabelView label = addLabel(TextUtils2.truncateHead(
				this.getOperator().getDisplayName(), (width / getCharWidth()) - 4));
		label.setY(offset);
		offset += label.getHeight();
		layoutAll(margin);
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		centerChildren();
	}

	@Override
	public void layout(NodeState brush) {
		accept((PositionedFigure) brush);
	}

	private static String iconFor(ExplainTemplate operator) {
		// Only collection and index targets have icons, and any other operator makes setOperator
		// throw IllegalArgumentException before it adds any child.
		if (operator instanceof CollectionIOTarget) {
			return "t3/explain/icons/table.png";
		} else if (operator instanceof IndexIOTarget) {
			return "t3/explain/icons/index.png";
		} else {
			throw new IllegalArgumentException(
					String.format("no icon for %s", operator.getClass().getSimpleName()));
		}
	}

}
