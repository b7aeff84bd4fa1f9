/*
 * On mouse down, first shows the owning stage view's split and then refreshes that view.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RefreshOnMouseDownListener extends MouseAdapter {
	final AggregationStageView owner;

	RefreshOnMouseDownListener(AggregationStageView aggregationStageView) {
		this.owner = aggregationStageView;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		owner.showSplit();
		owner.refresh();
	}
}
