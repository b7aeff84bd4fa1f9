package app.utils.gui;

/**
 * A view that may veto being closed.
 */
public interface Lifecycle {
    /**
     * @param force Whether the close may not be vetoed.
     * @return Whether the view was closed.
     */
    public boolean close(boolean force);
}
