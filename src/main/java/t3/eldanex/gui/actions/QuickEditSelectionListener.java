/*
 * Handles the quick-edit button. It opens the edit dialog for the first bookmark selected in the
 * owner's query panel and logs the dialog's result together with the bookmark-manager tab and
 * button location.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.connections.tree.RepositoryNode;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.ActionLocation;
import t3.utils.history.TabType;

class QuickEditSelectionListener extends SelectionAdapter {
    final BookmarkTab owner;

    QuickEditSelectionListener(BookmarkTab tab) {
        this.owner = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Without a query panel the button does nothing.
        if (owner.queryPanel == null) {
            return;
        }

        // With several bookmarks selected, only the first is edited.
        List<RepositoryNode> selected = owner.queryPanel.selectedBookmarkItems();
        if (selected.isEmpty()) {
            return;
        }

        // openItemDialog runs while the arguments are evaluated, so the dialog has closed before
        // its result is logged.
        TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
            TabType.BOOKMARK_MANAGER,
            ActionLocation.QUERIES_QUICK_EDIT_BUTTON,
            owner.queryPanel.openItemDialog(selected.get(0))
        );

    }
}
