package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, prepares the window and resets its selection, passing false.
 */
class ResetSelectionListener extends SelectionAdapter {

    final AppWindow window;

    ResetSelectionListener(final AppWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        window.prepareAction();
        window.resetSelection(false);
    }
}
