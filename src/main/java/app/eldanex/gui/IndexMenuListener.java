package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ActionMenuItem;
import t3.utils.widgets.SwtUtils;

/**
 * Updates the Index menu when it opens, following the indexes selected in the connection tree.
 */
class IndexMenuListener extends MenuAdapter {
	final ShellMenu owner;
	final ActionMenuItem editIndex;
	final ActionMenuItem viewDetails;
	final ActionMenuItem copyIndex;
	final ActionMenuItem dropIndex;
	final ActionMenuItem hideIndex;
	final ActionMenuItem unhideIndex;

	IndexMenuListener(ShellMenu owner, ActionMenuItem editIndex, ActionMenuItem viewDetails, ActionMenuItem copyIndex,
			ActionMenuItem dropIndex, ActionMenuItem hideIndex, ActionMenuItem unhideIndex) {
		this.owner = owner;
		this.editIndex = editIndex;
		this.viewDetails = viewDetails;
		this.copyIndex = copyIndex;
		this.dropIndex = dropIndex;
		this.hideIndex = hideIndex;
		this.unhideIndex = unhideIndex;
	}

	@Override
	public void menuShown(MenuEvent e) {
		ConnectionTreeView tree = owner.appWindow.getResultsView();
		// A missing tree view counts as no indexes, so every item is disabled.
		List indexes = tree == null ? List.of() : tree.getActiveIndexes();
		// Edit and details need exactly one index; the rest accept one or more. With two selected,
		// edit is disabled and drop is enabled.
		boolean single = indexes.size() == 1;
		boolean any = !indexes.isEmpty();
		SwtUtils.setMenuItemEnabled(editIndex, single);
		SwtUtils.setMenuItemEnabled(viewDetails, single);
		SwtUtils.setMenuItemEnabled(copyIndex, any);
		SwtUtils.setMenuItemEnabled(dropIndex, any);
		SwtUtils.setMenuItemEnabled(hideIndex, any);
		SwtUtils.setMenuItemEnabled(unhideIndex, any);
	}
}
