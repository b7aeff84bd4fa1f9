/*
 * On selection, refreshes the owner and reads its current menu state. It stops early when the view
 * blocks changes as read-only, or when that state has no JSON edit entry, in which case the user
 * is told to select a document. Otherwise it calls the owner's onRefreshTree.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class EditDocumentListener extends SelectionAdapter {

    final LiveCollectionView owner;

    EditDocumentListener(LiveCollectionView v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {

        this.owner.refreshNow();
        ColumnFlags menu = this.owner.currentMenuState();

        // The read-only check runs before the selection check, so a blocked view never shows the
        // "select a document" message.
        if (this.owner.isReadOnlyBlocked("document modification")) {
            return;
        }

        if (!menu.hasEditJson()) {
            MessageDialogs.showInformation(owner.getShell(), "Edit", "Please select the specific document to edit.");
            return;
        }

        this.owner.onRefreshTree();
    }
}
