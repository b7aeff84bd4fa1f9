package app.utils.gui;

/**
 * Activation, visibility and read-only state for a view.
 */
public interface Lifecycle2 {
	public void activate();
	public boolean isVisible();
	public boolean isReadOnly();
}
