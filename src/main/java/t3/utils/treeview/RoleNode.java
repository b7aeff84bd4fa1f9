package t3.utils.treeview;

import t3.utils.role.RoleEntry;
import t3.utils.explorer.node.RolesNode;

/**
 * Node for a role entry under a RolesNode. Callers of getRoleInfo or updateName need a non-null
 * collection.
 */
public class RoleNode extends DatabaseObjectNode {
	private RoleEntry collection;

	public RoleNode(String name, RolesNode parent) {
		super(name, parent);
		// Registering here means callers must not add the node to the parent again.
		parent.addChild(this);
		// With this constructor there is no entry until setCollection is called.
		collection = null;
	}

	public RoleNode(RoleEntry collection, RolesNode parent) {
		super(collection.getName(), parent);
		// addChild runs before the entry is stored, so getRoleInfo is still null during that call.
		parent.addChild(this);
		this.collection = collection;
	}

	public RoleEntry getRoleInfo() {
		return collection;
	}

	public void setCollection(RoleEntry collection) {
		this.collection = collection;
		// Only the label follows the new entry's name; the pool entry is not renamed.
		updateName();
	}

	/**
	 * Throws if no collection has been set, as with the name-only constructor.
	 */
	public void updateName() {
		setName(collection.getName());
	}

}
