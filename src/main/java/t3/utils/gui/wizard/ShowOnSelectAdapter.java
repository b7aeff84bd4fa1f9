package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On any selection, tells the handler to show. It never hides.
 */
class ShowOnSelectAdapter extends SelectionAdapter {

    final SelectionHandler handler;

    ShowOnSelectAdapter(final SelectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        handler.setShown(true);
    }
}
