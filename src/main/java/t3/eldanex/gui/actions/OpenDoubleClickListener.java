/*
 * Mouse listener that collapses the owning bookmark panel's preview on a double-click, the reverse
 * of the edit double-click listener.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenDoubleClickListener extends MouseAdapter {
    final BookmarkPanel owner;

    OpenDoubleClickListener(BookmarkPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.collapsePreview();
    }
}
