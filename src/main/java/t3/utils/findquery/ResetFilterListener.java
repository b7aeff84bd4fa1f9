package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the sort text to ascending _id, applies the query change and reruns the query.
 */
class ResetFilterListener extends SelectionAdapter {

    final AppWindow window;

    ResetFilterListener(final AppWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        window.queryBar.getSortEditor()
            .getViewer()
            .getTextWidget()
            .setText("{_id: 1}");
        window.applyQueryChanges();
        window.refresh();
    }
}
