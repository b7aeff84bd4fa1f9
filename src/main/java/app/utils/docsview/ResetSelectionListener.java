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
    // Refreshes before opening the delete dialog so it acts on the current state.
    this.view.refreshNow();
    this.view.openDeleteDialog(false);
}
}
