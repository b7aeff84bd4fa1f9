package t3.eldanex.gui.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A click on the layout toggle drawn at the right end of the "Stage input/output" tab switches
 * the stage view between a side-by-side and a stacked split.
 */
class StageIoToggleListener extends MouseAdapter {
	final AggregationComposite owner;

	StageIoToggleListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		CTabItem ti = owner.resultsFolder.getItem(new Point(e.x, e.y));
		// Acts on mouse up, and only on the close area of the selected stage input/output tab,
		// where the toggle is drawn.
		if (owner.isStageIoSelected(ti) && owner.isOverCloseArea(e, ti)) {
			owner.toggleStageIoLayout();
		}
	}
}
