/*
 * Mouse listener that asks the owning comparison tab to show its overview on a double-click; it
 * holds no other state.
 */
package t3.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Shows the compare overview on double-click.
 */
class ActionDoubleClickListener extends MouseAdapter {

	final ComparisonTab owner;

	ActionDoubleClickListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.showOverview();
	}
}
