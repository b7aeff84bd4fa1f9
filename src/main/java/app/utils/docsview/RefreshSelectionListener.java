package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
final DocumentTreeView treeView;
final JsonDocumentsView documentsView;

RefreshSelectionListener(JsonDocumentsView documentsView, DocumentTreeView treeView) {
    this.documentsView = documentsView;
    this.treeView = treeView;
}

@Override
public void widgetSelected(SelectionEvent event) {
    // Only the tree view is reopened. The stored documents view is not used here.
    this.treeView.onOpen();
}
}
