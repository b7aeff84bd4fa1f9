package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

/**
 * Node of a mapping tree that can be bound to a parent and copied.
 */
public interface Copyable {
    Copyable getParent();
    void setParent(Copyable parent);
    /**
     * Adds nothing by default; implementers may write their own entries.
     */
    default void populateMap(Map map) {}
    boolean isBound();
    FieldMapping getTarget();
    Copyable copyAsNode();
    void collectInto(List list);
}
