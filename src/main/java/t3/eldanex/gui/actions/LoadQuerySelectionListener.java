package t3.eldanex.gui.actions;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.FolderItem;
import app.connections.tree.TreeNode;
import t3.utils.querytools.editor.support.HistoryUtils;

class LoadQuerySelectionListener extends SelectionAdapter {
    final BookmarkTab tab;

    LoadQuerySelectionListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.tab.queryPanel != null) {
            TreeNode node = this.tab.queryPanel.getSelectedNode();

            // The pick callback may run later than this method; then the reference is still empty
            // here and no load happens.
            AtomicReference<FolderItem> queryToLoad = new AtomicReference<>();

            if (node != null) {
                this.tab.queryPanel.beginLoad(node);
                HistoryUtils.pickItem(node, AppWindow.getShell(), (dialogResult, scriptFile) -> {
                    if (dialogResult) {
                        queryToLoad.set(scriptFile);
                    }
                });
            }

            if (queryToLoad.get() != null) {
                this.tab.queryPanel.loadById(queryToLoad.get().getId());
            }
        }
    }
}
