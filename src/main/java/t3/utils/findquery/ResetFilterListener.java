package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the sort text to ascending _id, applies the query change and reruns the query.
 */
class ResetFilterListener extends SelectionAdapter {

    final QueryTabBase window;

    ResetFilterListener(final QueryTabBase window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.sortEditor.getEditor()
            .getViewer()
            .getTextWidget()
            .setText("{_id: 1}");
        window.updateView();
        window.refresh();
    }
}
