/*
 * Adapts a plain SWT FocusListener into a viewer event handler, so it can sit on a handler list
 * and receive focus events; only the two focus callbacks are forwarded.
 */
package t3.utils.columns;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FocusForwarder implements ViewerEventHandler {
    final FocusListener listener;
    final ColumnView owner;

    FocusForwarder(ColumnView owner, FocusListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void focusGained(FocusEvent fe) {
        listener.focusGained(fe);
    }

    @Override
    public void focusLost(FocusEvent fe) {
        listener.focusLost(fe);
    }
}
