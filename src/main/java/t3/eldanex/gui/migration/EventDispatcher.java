/*
 * Passes each fired enum event to every registered listener in registration order. Duplicate
 * listeners are allowed, and removeListener drops only the first match.
 */
package t3.eldanex.gui.migration;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class EventDispatcher {

    private List listeners = new LinkedList();

    public void fire(Enum event) {
        listeners.forEach((l) -> ((Consumer)l).accept(event));
    }

    public void addListener(Consumer listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer listener) {
        listeners.remove(listener);
    }

}
