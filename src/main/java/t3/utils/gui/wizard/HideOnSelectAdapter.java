package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On any selection, tells the handler to hide. It never shows again.
 */
class HideOnSelectAdapter extends SelectionAdapter {

    final SelectionHandler handler;

    HideOnSelectAdapter(final SelectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        handler.setHidden(true);
    }
}
