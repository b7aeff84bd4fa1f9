package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On any selection, moves every excluded item to the included list.
 */
class IncludeAllListener extends SelectionAdapter {

    final SelectionHandler handler;

    IncludeAllListener(final SelectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // True moves every excluded item, not only the selected ones; the event itself is not
        // read.
        handler.moveToIncluded(true);
    }
}
