package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reset button handler; it calls addCollection on the panel.
 */
class AddCustomFieldListener extends SelectionAdapter {
    final ReschemaPanel view;

    AddCustomFieldListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.addCollection();
    }
}
