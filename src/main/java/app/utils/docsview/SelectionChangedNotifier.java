package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Each selection, whatever its detail, calls onOpen on the handler.
 */
class SelectionChangedNotifier extends SelectionAdapter {
final ViewHandler treeView;
final Composite documentsView;

SelectionChangedNotifier(Composite documentsView, ViewHandler treeView) {
    this.documentsView = documentsView;
    this.treeView = treeView;
}

@Override
public void widgetSelected(SelectionEvent event) {
    // Tells the handler that the selection changed; the source view is not used here.
    this.treeView.onOpen();
}
}
