/*
 * Selection listener that forwards each widget selection event to updateEnabledStates on the
 * AddCollectionDialog passed to its constructor.
 */
package t3.eldanex.gui.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CursorContext extends SelectionAdapter
{
    final AddCollectionDialog dialog;

    CursorContext(AddCollectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {  dialog.updateEnabledStates(); }
}
