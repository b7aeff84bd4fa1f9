/*
 * Mouse listener that calls openSelectedRow on the owning tab on a double-click; other mouse
 * events use MouseAdapter's empty defaults.
 */
package t3.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the selected row for comparison.
 */
class CompareDoubleClickListener extends MouseAdapter {

	final ComparisonTab owner;

	CompareDoubleClickListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.openSelectedRow();
	}
}
