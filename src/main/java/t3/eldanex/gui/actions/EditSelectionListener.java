/*
 * Selection listener that expands the owning bookmark panel's preview each time the widget it is
 * registered on fires a selection event.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {
    final BookmarkPanel owner;

    EditSelectionListener(BookmarkPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.expandPreview();
    }
}
