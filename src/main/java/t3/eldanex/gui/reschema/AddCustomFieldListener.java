package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add custom field handler; it calls addCustomField on the panel.
 */
class AddCustomFieldListener extends SelectionAdapter {
    final ReschemaPanel view;

    AddCustomFieldListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not read; the panel acts on its own current state.
        view.addCustomField();
    }
}
