/*
 * Builds the right-click menu of the indexed-fields table so that the one selected row can be
 * moved up or down. "Move up" is left out for the first row and "Move down" for the last. Each
 * action calls the panel's moveItem with the selection index and its neighbour, so the panel does
 * the actual reordering and model update.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import t3.utils.widgets.SwtUtils;

class IndexFieldMenuListener implements MenuDetectListener {
    final IndexedFieldsPanel fieldsPanel;

    IndexFieldMenuListener(IndexedFieldsPanel panel) {
        this.fieldsPanel = panel;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        // The context menu is rebuilt only when exactly one row is selected; with none or several
        // rows no menu is shown.
        if (fieldsPanel.fieldTable.getSelection().length == 1) {
            boolean oneElementOnly = false;
            // True when the selected row is the table's first row, which leaves "Move up" out of
            // the menu.
            if (fieldsPanel.fieldTable.getItems()[0] == fieldsPanel.fieldTable.getSelection()[0]) {
                oneElementOnly = true;
            }
            boolean lastSelection = false;
            // True when the selected row is the last one, at index getItemCount() - 1; with a
            // single row both flags are true and the menu gets no items.
            if (fieldsPanel.fieldTable.getItems()[fieldsPanel.fieldTable.getItemCount() - 1] == fieldsPanel.fieldTable
                    .getSelection()[0]) {
                lastSelection = true;
            }
            // A new pop-up menu is built on every detection and set as the table's menu, so SWT
            // shows it for this event.
            Menu menu = new Menu(fieldsPanel.fieldTable.getShell(), SWT.POP_UP);
            fieldsPanel.fieldTable.addDisposeListener(e1 -> {
                menu.dispose();
            });
            fieldsPanel.fieldTable.setMenu(menu);
            if (!SwtUtils.isWidgetDisposedOrNull(menu)) {
                final MenuItem[] menuItems = menu.getItems();
                for (final MenuItem menuItem : menuItems) {
                    menuItem.dispose();
                }
            }
            if (!oneElementOnly) {
                ActionMenuItem.createPlain("Move up", menu, e1 -> {
                    // The selection index is read when the item is clicked; for example, row 2
                    // becomes row 1, and moveItem then selects row 1.
                    fieldsPanel.moveItem(fieldsPanel.fieldTable.getSelectionIndex(), fieldsPanel.fieldTable.getSelectionIndex() - 1);
                });
            }
            if (!lastSelection) {
                ActionMenuItem.createPlain("Move down", menu, e1 -> {
                    fieldsPanel.moveItem(fieldsPanel.fieldTable.getSelectionIndex(), fieldsPanel.fieldTable.getSelectionIndex() + 1);
                });
            }
        } else {
            // Clearing doit stops any menu from opening.
            e.doit = false;
        }
    }
}
