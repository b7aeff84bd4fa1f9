/*
 * Handles a selection for a TextFieldHolder. Unless the widget's data is "exited", a non-null
 * string from the supplier becomes the holder's value and focus and caret move to the end of its
 * text field. The given consumer then receives the string, and each of the holder's value
 * listeners receives holder.value.
 */
package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FillTextAndNotify extends SelectionAdapter {
    final Supplier supplier;
    final Consumer listener;
    final TextFieldHolder holder;

    FillTextAndNotify(TextFieldHolder textFieldHolder, Supplier supplier2, Consumer consumer) {
        holder = textFieldHolder;
        supplier = supplier2;
        listener = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if("exited".equals(e.widget.getData())) return;

        final String suggestion = (String) supplier.get();
        if (suggestion != null) {
            holder.setValue(suggestion);
            holder.textField.setFocus();
            holder.textField.setSelection(suggestion.length());
            listener.accept(suggestion);
            // Value listeners get holder.value as read after setValue ran, after the consumer has
            // been called.
            holder.valueListeners.forEach(consumer -> consumer.accept(holder.value));
        }
    }
}
