/*
 * Double-clicking the widget this listens on asks the owning ComparisonTab to hide its overview.
 */
package t3.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ResultsDoubleClickListener extends MouseAdapter {
	final ComparisonTab owner;

	ResultsDoubleClickListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
		owner.hideOverview();
	}
}
