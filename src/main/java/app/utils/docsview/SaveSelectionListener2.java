package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite its name, this handler collapses the view and saves nothing.
 */
class SaveSelectionListener2 extends SelectionAdapter {

    final DocumentViewBase view;

    SaveSelectionListener2(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.onRemoveField();
    }
}
