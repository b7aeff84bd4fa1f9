package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards button selection to the toolbar, which refreshes the tree selection.
 */
class RefreshSelectionAdapter extends SelectionAdapter {
    final ConnectionTreeToolbar owner;

    RefreshSelectionAdapter(ConnectionTreeToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.renameCollection();
    }
}
