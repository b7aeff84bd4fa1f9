/*
 * Runs the owning live collection view's refresh each time its widget is selected. The event
 * itself is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LiveViewRefreshListener extends SelectionAdapter {

    final LiveCollectionView owner;

    LiveViewRefreshListener(LiveCollectionView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
