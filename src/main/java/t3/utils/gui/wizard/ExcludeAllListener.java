package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On any selection, moves every included item back to the excluded list.
 */
class ExcludeAllListener extends SelectionAdapter {

    final SelectionHandler handler;

    ExcludeAllListener(final SelectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // True moves every included item, not only the selected ones; the event itself is not
        // read.
        handler.moveToExcluded(true);
    }
}
