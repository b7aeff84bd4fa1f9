package t3.utils.explain.model;

import org.eclipse.swt.widgets.Composite;

/**
 * Represents a host of a widget.
 * The object returned by the widget factory must implement this abstract class.
 */
public abstract class WidgetHost extends ViewOwner {
	private final Composite parent;

	public WidgetHost(Composite parent) {
		this.parent = parent;
	}

	public Composite getParent() {
		return parent;
	}

	public abstract void dispose();
}
