/*
 * Selection listener that, on every widget selection, asks the AddCollectionDialog given to its
 * constructor to update its button bar visibility.
 */
package t3.eldanex.gui.collections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonBarVisibilityListener extends SelectionAdapter
{
    final AddCollectionDialog dialog;

    ButtonBarVisibilityListener(AddCollectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {  dialog.updateButtonBarVisibility(); }
}
