/*
 * Builds a right-click menu on the editor's field table that offers Move up and Move down for a
 * single selected row and leaves out a move that is impossible at either end of the list. With no
 * row or several rows selected, the menu is suppressed.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import t3.utils.widgets.SwtUtils;

class MoveMenuListener implements MenuDetectListener {
	final IndexListEditor listEditor;

	MoveMenuListener(final IndexListEditor listEditor) {
		this.listEditor = listEditor;
	}

	@Override
	public void menuDetected(final MenuDetectEvent e) {
		if (listEditor.fieldTable.getSelection().length == 1) {
			// Item references are compared to tell whether the selected row is the first or the
			// last; with one row both are true, so no item is added.
			final boolean atTop = listEditor.fieldTable.getItems()[0] == listEditor.fieldTable.getSelection()[0];
			final boolean atEnd = listEditor.fieldTable.getItems()[listEditor.fieldTable.getItemCount() - 1] == listEditor.fieldTable.getSelection()[0];

			// A new menu is created and installed on each detection, each with its own dispose
			// listener, so it is disposed along with the table.
			final Menu menu = new Menu(listEditor.fieldTable.getShell(), SWT.POP_UP);
			listEditor.fieldTable.addDisposeListener(event -> menu.dispose());
			listEditor.fieldTable.setMenu(menu);

			if (!SwtUtils.isWidgetDisposedOrNull(menu)) {
				final MenuItem[] items = menu.getItems();
				for (final MenuItem item : items) {
					item.dispose();
				}
			}

			if (!atTop) {
				// The selection index is read when the item is chosen, not when the menu is built.
				ActionMenuItem.createPlain("Move up", menu, event -> listEditor.moveField(listEditor.fieldTable.getSelectionIndex(), listEditor.fieldTable.getSelectionIndex() - 1, IndexListEditor.MOVE_UP));
			}
			if (!atEnd) {
				ActionMenuItem.createPlain("Move down", menu, event -> listEditor.moveField(listEditor.fieldTable.getSelectionIndex(), listEditor.fieldTable.getSelectionIndex() + 1, IndexListEditor.MOVE_DOWN));
			}
		} else {
			// Cancels showing the menu.
			e.doit = false;
		}
	}
}
