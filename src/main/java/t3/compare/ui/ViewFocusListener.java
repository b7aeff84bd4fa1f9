/*
 * Runs the owning tab's comparison each time the listened control gains focus.
 */
package t3.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ViewFocusListener extends FocusAdapter {
	final ComparisonTab owner;

	ViewFocusListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		owner.runComparison();
	}

}
