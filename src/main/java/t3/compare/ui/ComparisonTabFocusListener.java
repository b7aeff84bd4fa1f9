package t3.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

/**
 * When any part of the comparison tab gains focus, the main menu is set up for it.
 */
class ComparisonTabFocusListener extends FocusAdapter {

	final ComparisonTab owner;

	ComparisonTabFocusListener(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		AppWindow.getInstance().applySortFlags(owner.getShell());
	}
}
