package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.connections.tree.TreeNode;
import t3.utils.widgets.SwtUtils;

/**
 * Deletes the selected bookmarks, brings the open tabs of the first one in line with the store
 * and, when the deletion went ahead, selects the root node.
 */
class DetailSelectionListener extends SelectionAdapter {
    final BookmarkTab host;

    DetailSelectionListener(BookmarkTab tab) {
        host = tab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (host.queryPanel != null) {
            boolean deleted = host.queryPanel.deleteSelected();

            // tabs editing the first selected item are told when it is gone
            if (!host.queryPanel.selectedBookmarkItems().isEmpty()) {
                host.queryPanel.selectedBookmarkItems().get(0).loadDetails()
                        .thenApply(historyItem -> {
                            // The item arrives on a background completion, so it is applied on the
                            // display thread.
                            SwtUtils.asyncExecOnDisplay(() -> {
                                host.queryPanel.refreshOpenTabs(historyItem);
                            });
                            return historyItem;
                        });
            }

            // The outcome is read before the load starts, so it reflects the confirmation given
            // at the time of the click.
            if (deleted) {
                host.queryPanel.selectNode((TreeNode)host.queryPanel.getTreeProvider().getRoot());
            }
        }
    }
}
