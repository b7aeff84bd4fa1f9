/*
 * Adapts a widget selection into a Consumer call that receives null instead of the SWT event.
 */
package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionListener extends SelectionAdapter {
    final Consumer callback;
    final ActionToolbar parent;

    ConsumerSelectionListener(ActionToolbar parent, Consumer callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The event is dropped, so the callback cannot tell which widget fired.
        callback.accept(null);
    }
}
