package t3.eldanex.gui.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;

/**
 * While the pointer rests on the layout toggle of the "Stage input/output" tab, the tab's tooltip
 * tells which split a click switches to.
 */
class StageIoTooltipListener extends MouseTrackAdapter {
	final AggregationComposite owner;

	StageIoTooltipListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		CTabItem ti = owner.resultsFolder.getItem(new Point(e.x, e.y));
		// getItem gives null when the pointer is over no tab, so there is no tooltip to change.
		if (ti == null) {
			return;
		}
		if (owner.isStageIoSelected(ti) && owner.isOverCloseArea(e, ti)) {
			owner.updateResultsTooltip(ti);
		} else {
			// Clearing the tooltip elsewhere on the tab keeps the toggle's text from showing over
			// the rest of the tab.
			ti.setToolTipText(null);
		}
	}
}
