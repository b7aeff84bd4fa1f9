package app.utils;

/**
 * Single-method callback taking one untyped value, so a lambda can implement it.
 */
public interface ChangeEvent {
    void accept(Object t);
}
