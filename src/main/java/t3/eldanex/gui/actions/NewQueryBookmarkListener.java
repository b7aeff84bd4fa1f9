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
        // create a new query node; if it gets saved, the bookmark is tracked.
        if (view.queryPanel != null) {
            var node = view.queryPanel.createQueryNode();
            // A null node means creation produced nothing, so nothing is added.
            if (node != null) {
                // The node is added to the panel before saving, so it stays visible even if the
                // save fails.
                view.queryPanel.addNode(node);
                if (view.queryPanel.saveNode(node)) {
                    // Telemetry is logged only when the save succeeds.
                    TelemetryLogger.INSTANCE.logBookmarkAdded(TabType.BOOKMARK_MANAGER, ActionLocation.NEW_QUERY_BUTTON);      //Tracking
                }
            }
        }
    }
}
