/*
 * Toolbar listener for the bookmark tab that does one of two things. It either shows a menu below
 * the load item, or it loads the details of the first selected bookmark and opens the bookmark
 * dialog for it. The tab type chosen in that dialog is then logged to telemetry.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import app.connections.tree.RepositoryNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.widgets.SwtUtils;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.TabType;

class ToolbarBookmarkListener extends SelectionAdapter {
    final BookmarkTab host;

    ToolbarBookmarkListener(BookmarkTab tab) {
        host = tab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (host.queryPanel != null) {
            // The selection is read before the menu check, but it is used only on the loading
            // path.
            List list = host.queryPanel.selectedBookmarkItems();

            // When the event detail is 4, a menu is shown below the load item and the listener
            // returns before any bookmark is loaded.
            if (event.detail == 4) {
                Menu menu = new Menu(host.getShell(), 8);
                SwtUtils.showMenuBelow(host.loadItem, menu);
                return;
            }

            // An empty selection does nothing. Otherwise, a failed check of the saved queries and
            // history feature stops here, before any details are loaded.
            if (!list.isEmpty()) {
                if (!AppInfo.checkFeature(host.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }

                ((RepositoryNode) list.get(0)).loadDetails().thenAccept(historyItem ->
                        SwtUtils.syncExecIfAlive(host.mainToolBar, () -> {
                            // The dialog opens only while the toolbar is still alive when the
                            // details arrive. Its return value is treated as a tab ordinal and
                            // logged as a TabType with the query manager toolbar as origin.
                            int tabOrdinal = new OpenBookmarkDialog(AppWindow.getShell(), historyItem).open();

                            TelemetryLogger.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(tabOrdinal), BookmarkOrigin.QUERY_MANAGER_TOOLBAR);
                        }));
            }
        }
    }
}
