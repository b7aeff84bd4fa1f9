package t3.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.ui.model.KeyedEntry;

/**
 * Shows the key of an entry
 */
class KeyColumnLabelProvider extends ColumnLabelProvider {

    final FieldBase panel;
    KeyColumnLabelProvider(FieldBase panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object e) {
        // The label is the entry's key, taken as it is.
        return ((KeyedEntry) e).getKey();
    }
}
