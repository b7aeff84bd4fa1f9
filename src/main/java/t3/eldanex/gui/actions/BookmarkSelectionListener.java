/*
 * Handles default selection (double-click or Enter) in the bookmark tree by loading the chosen
 * repository node's details through a future and then acting on the loaded HistoryItem. Nodes
 * reporting isSelectable are ignored. When target is a TabType the item goes to the supplied
 * consumer. Otherwise the saved-queries feature check must pass, and then OpenBookmarkDialog is
 * shown and the tab type it reports is logged.
 */
package t3.eldanex.gui.actions;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.HistoryItem;
import app.connections.tree.RepositoryNode;
import app.utils.AppInfo;
import app.utils.AppFeature;
import t3.utils.widgets.SwtUtils;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.TabType;

/**
 * Opens a bookmark on default selection. When the target is a tab type the loaded bookmark is handed to the
 * consumer, otherwise the open dialog is shown for it.
 */
class BookmarkSelectionListener extends SelectionAdapter {
    final BookmarkPanel panel;
    final Object target;
    final Consumer onSelect;

    BookmarkSelectionListener(BookmarkPanel panel, Object target, Consumer onSelect) {
        this.panel = panel;
        this.target = target;
        this.onSelect = onSelect;
    }

    public void widgetDefaultSelected(SelectionEvent event) {
        // Computed once, before the event checks, and captured by the onLoad lambda below to
        // choose between the consumer path and the dialog path.
        boolean requestResourceState = target instanceof TabType;
        if (event == null) {
            return;
        }
        if (event.item != null) {
            Object data = event.item.getData();
            if (data instanceof RepositoryNode) {
                RepositoryNode repoNode = (RepositoryNode) data;

                // Selectable nodes end handling here, so only non-selectable repository nodes are
                // loaded and opened.
                if (repoNode.isSelectable()) {
                    return;
                }
                // The feature check applies only on the dialog path; a TabType target skips it.
                if (!requestResourceState
                        && !AppInfo.checkFeature(panel.tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }

                Consumer<HistoryItem> onLoad = item -> {
                    if (requestResourceState) {
                        // loadDetails completes through a future, so the work touching widgets is
                        // handed to SwtUtils.asyncExecIfAlive with the tree rather than run in the
                        // completing callback.
                        SwtUtils.asyncExecIfAlive(panel.tree, (Runnable) () -> onSelect.accept(item));
                    } else {
                        SwtUtils.asyncExecIfAlive(panel.tree, (Runnable) () -> {
                            OpenBookmarkDialog dialog = new OpenBookmarkDialog(AppWindow.getShell(), item);
                            int res = dialog.open();

                            // The dialog's return code is a TabType ordinal, or -1 when it closed
                            // without an accept (OpenBookmarkDialog starts at -1).
                            TabType returnCode = TabType.fromOrdinal(res);
                            BookmarkOrigin source = BookmarkOrigin.QUERY_MANAGER_DOUBLE_CLICK;

                            TelemetryLogger.INSTANCE.logBookmarkApplied(returnCode, source);
                        });
                    }
                };
                // thenAccept runs onLoad only on normal completion; if loading fails, nothing
                // opens and nothing is logged.
                repoNode.loadDetails()
                    .thenAccept(onLoad);

            }
        }
    }
}
