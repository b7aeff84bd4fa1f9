/*
 * Describes one menu entry with its label, enabled state, optional accelerator and action, and
 * adds it to a menu when populate is called; selecting the item goes through RunActionListener,
 * which is given this object.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;

class MenuAction implements MenuPopulator {
	private final String label;
	private final boolean enabled;
	private final int accelerator;
	final Runnable action;


	public MenuAction(String label, boolean enabled, int accelerator, Runnable action) {
		this.label = label;
		this.enabled = enabled;
		this.accelerator = accelerator;
		this.action = action;
	}

	@Override
	public void populate(Menu menu) {
		MenuItem menuItem = new ActionMenuItem(menu, 0);
		menuItem.setText(this.label);
		menuItem.setEnabled(this.enabled);
		// An accelerator of zero means none, so setAccelerator is skipped.
		if (this.accelerator != 0) {
			menuItem.setAccelerator(this.accelerator);
		}

		menuItem.addSelectionListener(new RunActionListener(this));
	}
}
