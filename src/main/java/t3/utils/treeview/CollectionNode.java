/*
 * Tree node for a collection that sorts itself by an exact, case-sensitive match of its name
 * against the server's system collection names. The label provider uses these checks to pick
 * icons, and isDroppable combines four of them to refuse drops. Every instance reports itself as a
 * non-editable system node with an empty prefix.
 */
package t3.utils.treeview;

import t3.utils.explorer.node.TreeNode;

public class CollectionNode extends CollectionNode3 {

	public CollectionNode(String name, TreeNode parent) {
		super(name, parent);
	}

	public CollectionNode(String name, Boolean isTimeSeries, TreeNode parent) {
		super(name, isTimeSeries, parent, false);
	}
	
	public boolean isSystemJs() {
		return name.equals("system.js");
	}

	public boolean isSystemUsers() {
		return name.equals("system.users");
	}
	
	public boolean isSystemRoles() {
		return name.equals("system.roles");
	}

	public boolean isSystemIndexes() {
		return name.equals("system.indexes");
	}

	public boolean isSystemSessions() {
		return name.equals("system.sessions");
	}

	/**
	 * The server's own bookkeeping collections (indexes, users, roles, sessions) cannot be dropped.
	 */
	public boolean isDroppable() {
		// system.js is not among the four names, so it stays droppable. A plain name such as
		// "orders" fails all four checks and returns true.
		return !(isSystemIndexes() || isSystemUsers() || isSystemRoles() || isSystemSessions());
	}

	public boolean isSystemJsAlias() {
		return isSystemJs();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public String getPrefix() {
		return "";
	}
	
	@Override
	public boolean isContainer() {
		return false;
	}
	
	@Override
	public boolean isSystemNode() {
		return true;
	}
}
