/*
 * Resize listener that saves the query tab's state on every resize, then stores the sash weights
 * under the tab's log category.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.filter.VisualQueryBuilder;

class VisualBuilderResizeListener extends ControlAdapter {
	
	final CollectionQueryTab tab;

	VisualBuilderResizeListener(final CollectionQueryTab tab) {
		this.tab = tab;
	}

	@Override
	public void controlResized(final ControlEvent e) {
		tab.saveOwnState();
		// The sash may already be disposed, and getWeights on a disposed widget throws, so weights
		// are only written while it is alive.
		if (!tab.sashPanel.isDisposed()) {
			VisualQueryBuilder.writeWeights(tab.logCategory, tab.sashPanel.getWeights());
		}
	}
	
}
