package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.connections.tree.RepositoryNode;
import app.connections.tree.TreeNode;
import t3.utils.widgets.SwtUtils;

/**
 * Loads the first selected repository node into the query panel and, when the info pane is
 * visible, shows the root node.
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
            boolean infoPaneVisible = host.queryPanel.isInfoPaneVisible();

            // load the first selected item into the panel
            if (!host.queryPanel.getSelectedItems().isEmpty()) {
                ((RepositoryNode) host.queryPanel.getSelectedItems().get(0)).loadHistoryItem()
                        .thenApply(historyItem -> {
                            // The item arrives on a background completion, so it is applied on the
                            // display thread.
                            SwtUtils.asyncExecOnDisplay(() -> {
                                host.queryPanel.applyItem(historyItem);
                            });
                            return historyItem;
                        });
            }

            // The visibility is read before the load starts, so it reflects the state at the time
            // of the click.
            if (infoPaneVisible) {
                host.queryPanel.showNode((TreeNode)host.queryPanel.getContentProvider().getRoot());
            }
        }
    }
}
