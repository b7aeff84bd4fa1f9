package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes every selection through to the owner's view action.
 */
class ViewActionSelectionListener2 extends SelectionAdapter {

    final LiveCollectionView owner;

    ViewActionSelectionListener2(LiveCollectionView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
