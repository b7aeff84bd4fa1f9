/*
 * Writes a check button's selection into a preference store as "true" or "false" on every
 * selection event, so the stored value follows the widget after bindButton has attached it.
 */
package app.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ButtonSelectionListener extends SelectionAdapter {

    final String key;
    final Button button;
    final PreferenceStore store;

    ButtonSelectionListener(PreferenceStore store, String key, Button button) {
        this.store = store;
        this.key = key;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        store.setObject(key, button.getSelection());
    }
}
