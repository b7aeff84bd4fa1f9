/*
 * Base node of a tree held only as parent links. Display getters default to null for subclasses to
 * override, and each subclass must report isActive.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class LazyTreeItem {
	/**
	 * This is null for a root node.
	 */
	final LazyTreeItem parent;

	public LazyTreeItem(LazyTreeItem parent2) {
		parent = parent2;
	}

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

	abstract boolean isActive();

	public LazyTreeItem getParent() {
		return parent;
	}

}
