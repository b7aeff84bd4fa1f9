/*
 * Menu listener that rebuilds the comparison context menu each time it opens, so the item states
 * follow the current selection. It disposes the old items and then adds a Configure entry and a
 * Remove entry, whose listeners receive this adapter.
 */
package t3.compare.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.compare.treeview.TreeDiffRow;
import app.utils.gui.ActionMenuItem;

/**
 * Rebuilds the context menu to take account of changes to selection before displaying it.
 */
class ContextMenuAdapter extends MenuAdapter {
    final ComparisonTab owner;

    ContextMenuAdapter(ComparisonTab ac) {
        owner = ac;
    }

    @Override
    public void menuShown(MenuEvent e) {
        super.menuShown(e);

        MenuItem[] items = owner.comparisonMenu.getItems();
        // Without this disposal, every opening would append another pair of items to the menu.
        for (MenuItem element : items) {
            element.dispose();
        }
        IStructuredSelection sel = owner.comparisonViewer.getStructuredSelection();
        TreeDiffRow comparison = null;
        if (!sel.isEmpty()) {
            comparison = (TreeDiffRow) sel.getFirstElement();
        }

        // now the actions
        MenuItem configureItem = new ActionMenuItem(owner.comparisonMenu, SWT.NONE);
        configureItem.setText("&Configure...");
        // Configure works on a single row: it is enabled only when a first selected element exists
        // and is valid.
        configureItem.setEnabled(comparison != null && comparison.isValid());
        configureItem.addSelectionListener(new CompareActionSelectionListener(this));

        ISelection isel = owner.comparisonViewer.getSelection();
        MenuItem removeItem = new ActionMenuItem(owner.comparisonMenu, SWT.NONE);
        removeItem.setText("&Remove from comparison list");
        // Remove is enabled for any non-empty selection, whether the rows are valid or not.
        removeItem.setEnabled(!isel.isEmpty());
        removeItem.addSelectionListener(new ContextMenuRemoveListener(this));
    }

}
