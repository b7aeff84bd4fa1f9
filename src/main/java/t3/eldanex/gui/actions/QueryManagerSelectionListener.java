package t3.eldanex.gui.actions;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.roles.CreateSharedFolderDialog;

/**
 * Opens the dialog that creates the "Query Manager" folder and refreshes the
 * bookmark tab afterwards.
 */

class QueryManagerSelectionListener extends SelectionAdapter {
    /**
     * Owning tab; its query panel may be null or not yet ready.
     */
    final BookmarkTab view;

    QueryManagerSelectionListener(BookmarkTab view) {
        this.view = view;
    }

    /**
     * @see SelectionAdapter#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // open a dialog for creating a query manager.  If a query manager gets
        // created, refresh the panel to show the new manager.
        CreateSharedFolderDialog dialog = new CreateSharedFolderDialog();
        // The panel is refreshed and the tab laid out again only when the dialog returns 0.
        if (dialog.createFolder("Query Manager") == 0) {
            if (view.queryPanel != null && view.queryPanel.hasTreeProvider()) {
                // Skipped when the panel is absent or not ready, so this cannot fail on an
                // uninitialised tree.
                view.queryPanel.getTreeProvider().refreshItems(new ArrayList<>());
            }
            view.layout(true, true);
        }
    }
}
