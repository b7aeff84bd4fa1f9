/*
 * Copies the value mapped to the combo's selected item text into the owner's collation document
 * under a fixed key. For real selection events it also notifies document listeners, marks the
 * state as user-edited and saves it.
 */
package app.eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
    final CollationOptionsComposite container;
    final Map valueMap;
    final String key;
    final ComboField host;

    ComboSelectionListener(ComboField host, CollationOptionsComposite container, Map valueMap, String key) {
        this.host = host;
        this.container = container;
        this.valueMap = valueMap;
        this.key = key;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (host.combo.isDisposed()) return;

        // determine which item of the combo the user picked
        int selectionIndex = host.combo.getSelectionIndex();
        Object entryValue = valueMap.get(host.combo.getItems()[selectionIndex]);
        // A null or empty mapped value means no option, so the key is removed instead of being
        // stored empty.
        if (entryValue == null || "".equals(entryValue)) {
            host.owner.collationDocument.remove(key);
        } else {
            host.owner.collationDocument.put(key, entryValue);
        }

        // A null event, as in a direct call, updates the document silently, without notifying,
        // marking or saving.
        if (e != null) {
            host.owner.notifyDocumentListeners();
            host.owner.markUserEdited();
            host.owner.saveOwnState();
        }
    }
}
