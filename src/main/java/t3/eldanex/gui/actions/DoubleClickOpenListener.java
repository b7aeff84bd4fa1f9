package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click on the preview header hides the preview.
 */
class DoubleClickOpenListener extends MouseAdapter {
    final BookmarkPanel panel;

    DoubleClickOpenListener(BookmarkPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        this.panel.expandPreview();
    }
}
