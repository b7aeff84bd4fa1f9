package app.utils.gui;

/**
 * Single-method callback taking a flag and returning a boolean.
 */
public interface Lifecycle {
    public boolean handle(boolean sayWhat);
}
