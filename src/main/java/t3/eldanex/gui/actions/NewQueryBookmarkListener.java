package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.ActionLocation;
import t3.utils.history.TabType;

/**
 * Handles the new query button of the bookmark tab.
 */

class NewQueryBookmarkListener extends SelectionAdapter {
    /**
     * Owning tab; nothing happens when its query panel is null.
     */
    final BookmarkTab view;

    NewQueryBookmarkListener(BookmarkTab view) {
        this.view = view;
    }

    /**
     * @see SelectionAdapter#widgetSelected(SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        // create a new query in the selected node; if it gets saved, the bookmark is tracked.
        if (view.queryPanel != null) {
            var node = view.queryPanel.getSelectedNode();
            // Without a selected node there is nowhere to add the query.
            if (node != null) {
                // The node is expanded before the query is created, so the new entry is visible.
                view.queryPanel.ensureExpanded(node);
                if (view.queryPanel.createIn(node)) {
                    // Telemetry is logged only when the save succeeds.
                    TelemetryLogger.INSTANCE.logBookmarkAdded(TabType.BOOKMARK_MANAGER, ActionLocation.NEW_QUERY_BUTTON);      //Tracking
                }
            }
        }
    }
}
