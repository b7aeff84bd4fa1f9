/*
 * String-keyed store contract; put and remove may throw, so file-backed implementations can report
 * failed saves.
 */
package t3.eldanex.gui.store;

import java.util.List;
import java.util.Set;

public interface KeyValueStore {
    void put(String key, Object value) throws Exception;
    void remove(String key) throws Exception;
    boolean containsKey(String key);
    Object get(String key);
    List values();
    Set keys();
}
