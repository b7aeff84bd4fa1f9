package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click opens whatever the panel currently has selected.
 */
class DoubleClickOpenListener extends MouseAdapter {
    final BookmarkTreePanel panel;

    DoubleClickOpenListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        this.panel.openSelection();
    }
}
