package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final BookmarkTreePanel panel;

    DoubleClickListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    /**
     * A double click only refreshes the tree.
     */
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.refreshTree();
    }
}
