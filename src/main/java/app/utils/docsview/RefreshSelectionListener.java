/*
 * Selection handler that refreshes the live collection view at once and then opens its update
 * dialog with false, so the dialog opens on refreshed data.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final LiveCollectionView owner;

    RefreshSelectionListener(LiveCollectionView v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.refreshNow();
        this.owner.openUpdateDialog(false);
    }
}
