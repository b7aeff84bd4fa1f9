package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import t3.utils.gui.icons.GuiIcon;

/**
 * A named folder of the resource tree at its top level that keeps its child nodes in a list.
 */
public abstract class TopLevelFolderNode extends TreeNode {

	/**
	 * Synchronized on itself while it is rebuilt.
	 */
	protected final List<TreeNode> children = new ArrayList<>();

	private String name;

	protected TopLevelFolderNode(String name) {
		super(null);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void load() {
		synchronized (children) {
			// Children load while the lock is held, so the list cannot change mid-load. Readers
			// wait until every child has loaded.
			children.forEach(TreeNode::load);
		}
	}

	@Override
	public Collection getChildNodes() {
		synchronized (children) {
			// A copy taken under the lock lets callers iterate while the list is being rebuilt.
			return new ArrayList<>(children);
		}
	}

	@Override
	public boolean hasChildren() {
		synchronized (children) {
			return !children.isEmpty();
		}
	}

	/**
	 * A folder node can be expanded and holds other nodes.
	 */
	@Override
	public boolean isSelectable() {
		return true;
	}

	/**
	 * Whether the folder is shown in the tree.
	 */
	public boolean isAvailable() {
		// This is always true here. Subclasses can override it.
		return true;
	}

	@Override
	public abstract GuiIcon getIcon();
}
