package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final BookmarkPanel panel;

    DoubleClickListener(BookmarkPanel panel) {
        this.panel = panel;
    }

    /**
     * A double click on the collapsed strip brings the preview back.
     */
    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.collapsePreview();
    }
}
