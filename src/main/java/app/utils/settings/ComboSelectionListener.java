/*
 * Stores a combo's selected index as text in a preference store on each selection event, and
 * bindCombo reads it back with getInt, defaulting to 0.
 */
package app.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Bind combo state to preference store
 *
 */
class ComboSelectionListener extends SelectionAdapter {

    final String key;
    final Combo combo;
    final PreferenceStore store;

    ComboSelectionListener(PreferenceStore store, String key, Combo combo) {
        this.store = store;
        this.key = key;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT returns -1 when nothing is selected, and that -1 is stored as is.
        store.setObject(key, combo.getSelectionIndex());
    }
}
