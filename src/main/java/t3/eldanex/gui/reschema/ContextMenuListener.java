/*
 * Decides which context-menu actions are enabled each time the field viewer's menu opens. The
 * decision depends on the current selection, the panel's locked flag, and whether the selected
 * field is custom.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocumentField;
import app.utils.gui.ActionMenuItem;

class ContextMenuListener extends MenuAdapter {
    final ActionMenuItem openItem;
    final ActionMenuItem renameItem;
    final ActionMenuItem deleteItem;
    final ReschemaPanel view;

    ContextMenuListener(
            ReschemaPanel view,
            ActionMenuItem openItem,
            ActionMenuItem renameItem,
            ActionMenuItem deleteItem
    ) {
        this.view = view;
        this.openItem = openItem;
        this.renameItem = renameItem;
        this.deleteItem = deleteItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        final IStructuredSelection selection = view.sourceViewer.getStructuredSelection();
        // The cast happens before the empty check; with an empty selection this is null, and
        // element is only read in the last branch.
        final DocumentField element = (DocumentField) selection.getFirstElement();

        // With nothing selected, only open is offered, even when the panel is locked.
        if (selection.isEmpty()) {
            openItem.setEnabled(true);
            renameItem.setEnabled(false);
            deleteItem.setEnabled(false);
        } else if (view.locked) {
            openItem.setEnabled(false);
            renameItem.setEnabled(false);
            deleteItem.setEnabled(false);
        } else {
            openItem.setEnabled(true);

            // A field counts as custom when its path is listed in the panel's customFieldNames.
            final boolean isCustomField = view.customFieldNames.contains(element.getPath());

            // only custom fields can be renamed or deleted
            renameItem.setEnabled(isCustomField);
            deleteItem.setEnabled(isCustomField);
        }
    }
}
