package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the callback, with a null argument, when the widget is selected.
 */
class SelectionCallbackAdapter extends SelectionAdapter {
    final Consumer callback;
    final ActionToolbar owner;

    SelectionCallbackAdapter(ActionToolbar owner, Consumer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The event is ignored and the callback always gets null.
        callback.accept(null);
    }
}
