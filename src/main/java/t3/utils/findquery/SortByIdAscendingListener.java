/*
 * Menu handler that sets the sort editor's text to {_id: 1}, which sorts ascending by _id. It then
 * updates the tab's view and refreshes it.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortByIdAscendingListener extends SelectionAdapter {

    final QueryTabBase window;

    SortByIdAscendingListener(final QueryTabBase window) {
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
        // The text is set straight on the widget, so the view is updated afterwards to reflect it.
        window.updateView();
        window.refresh();
    }
}
