/*
 * Adapts an ItemSource to a lazy tree item by delegating text, image and active state to it.
 * Parents play no part in equality or hashing, so a fresh wrapper made on each load equals an
 * earlier one for the same source.
 */
package app.utils.gui;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

/**
 * Tree element wrapping an item source; equality is based on the wrapped source.
 */
public class TreeNodeWrapper extends LazyTreeItem {
	final ItemSource node;

	public TreeNodeWrapper(ItemSource node, LazyTreeItem parent) {
		super(parent);
		this.node = node;
	}

	@Override
	public String getText() {
		return node.getText();
	}

	@Override
	public Image getImage() {
		return node.getImage();
	}

	@Override
	public boolean isActive() {
		return node.isActive();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An exact class check, so an instance of a subclass never equals a plain wrapper.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TreeNodeWrapper that = (TreeNodeWrapper) o;
		return Objects.equals(node, that.node);
	}

	@Override
	public int hashCode() {
		return Objects.hash(node);
	}
}
