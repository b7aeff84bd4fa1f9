package t3.utils.gui.proxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

/**
 * Simple event bus to provide event communication on controls across subcomponents on a dialog.
 */
public class ControlEventBus {

    /**
     * Lazy singleton without synchronization; expected to be used from the UI thread only.
     */
    private static ControlEventBus instance;
    /**
     * Keyed by control, so a control holds one listener: adding again replaces the previous one.
     */
    Map listeners = new HashMap();

    ControlEventBus() {
    }

    public static ControlEventBus getInstance() {
        if (instance == null) {
            instance = new ControlEventBus();
        }

        return instance;
    }

    /**
     * Adds event listener for the certain event on the provided control. Event listener can be fired alongside with
     * optional data.
     */
    public void addListener(final Control control, final String eventName, final Consumer<Object> fn) {
        // Replaces any earlier listener registered for this control, whatever its event name.
        listeners.put(control, new Pair<>(eventName, fn));
    }

    /**
     * Fires event for all event listeners listening for that particular event. Will remove references for any disposed
     * components.
     */
    public void fire(final String eventName, final Object data) {
        Iterator iter = listeners.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Control control = (Control) entry.getKey();
            // Disposed controls are pruned lazily here, during a fire.
            if (control.isDisposed()) {
                iter.remove();
                continue;
            }
            // Names are compared by reference, so callers must pass the same String instance, such
            // as a constant.
            if (((Pair) entry.getValue()).getFirst() == eventName) {
                ((Consumer) ((Pair) entry.getValue()).getSecond()).accept(data);
            }
        }
    }

    /**
     * Overload for the #fire method with data being null.
     */
    public void fireEmpty(final String eventName) {
        fire(eventName, null);
    }
}
