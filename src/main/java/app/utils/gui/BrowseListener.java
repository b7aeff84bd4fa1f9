/*
 * Fills a tokenized text field from a supplier each time a selection fires, then moves focus into
 * the field's text control.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseListener extends SelectionAdapter {
    final Supplier supplier;
    final TokenizedTextField field;

    BrowseListener(TokenizedTextField tokenizedTextField, Supplier supplier2) {
        field = tokenizedTextField;
        supplier = supplier2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections from a widget whose data is the string "exited" are ignored, and a null
        // suggestion leaves the field untouched.
        if("exited".equals(e.widget.getData())) return;

        final String suggestion = (String) supplier.get();
        if (suggestion != null) {
            field.setValue(suggestion);
            field.text.setFocus();
            // Setting the selection to the string's length puts the caret after the last
            // character.
            field.text.setSelection(suggestion.length());
        }
    }
}
