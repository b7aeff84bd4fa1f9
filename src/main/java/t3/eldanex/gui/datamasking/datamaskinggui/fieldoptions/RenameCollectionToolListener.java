package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards button selection to the toolbar, which renames the selected collection.
 */
class RenameCollectionToolListener extends SelectionAdapter {
    final ConnectionTreeToolbar owner;

    RenameCollectionToolListener(ConnectionTreeToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not read; the toolbar's current selection decides which collection is
        // renamed.
        owner.renameCollection();
    }
}
