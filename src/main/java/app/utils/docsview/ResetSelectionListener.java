package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
final LiveCollectionView view;

ResetSelectionListener(LiveCollectionView view) {
    this.view = view;
}

@Override
public void widgetSelected(SelectionEvent event) {
    // Refreshes before resetting so the reset acts on the current state.
    this.view.refreshNow();
    this.view.resetView(false);
}
}
