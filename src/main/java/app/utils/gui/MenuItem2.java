package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class MenuItem2 {
	final MenuItem2 parent;

	public MenuItem2(MenuItem2 parent2) {
		parent = parent2;
	}

	/**
	 * Base defaults return null; subclasses override what they show.
	 */
	public String getText() {
		return null;
	}

	public Image getImage() {
		return null;
	}

	public Color getBackground() {
		return null;
	}

	public Color getForeground() {
		return null;
	}

	/**
	 * Package-private and abstract, so every subclass must decide whether it is active.
	 */
	abstract boolean isActive();

	public MenuItem2 getParent() {
		return parent;
	}

}
