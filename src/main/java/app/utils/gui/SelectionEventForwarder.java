/*
 * Passes every selection event unchanged to a consumer; the RadioOption it is built with is kept
 * in a field.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionEventForwarder extends SelectionAdapter {
    final Consumer handler;
    final RadioOption option;

    SelectionEventForwarder(RadioOption radioOption, Consumer consumer) {
        option = radioOption;
        handler = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.accept(e);
    }
}
