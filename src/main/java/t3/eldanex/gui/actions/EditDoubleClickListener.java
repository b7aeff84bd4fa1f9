/*
 * Mouse listener that asks the owning bookmark panel to expand its preview each time the control
 * it is attached to is double-clicked.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter {
    final BookmarkPanel owner;

    EditDoubleClickListener(BookmarkPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        owner.expandPreview();
    }
}
