package app.utils;

/**
 * Listener told that a model object changed; the argument is the object that changed. A listener
 * that has nothing to do for a change keeps the default, which ignores it.
 */
public interface ChangeEvent {

    default void onChange(Object source) {
    }
}
