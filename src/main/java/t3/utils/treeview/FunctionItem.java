package t3.utils.treeview;

import t3.utils.explorer.node.FunctionsNode;

/**
 * A stored JavaScript function of a database, listed under the database's Functions folder.
 */
public class FunctionItem extends DatabaseObjectNode {

	/**
	 * Unlike the base class, a null parent fails here, at addChild.
	 */
	public FunctionItem(String name, FunctionsNode parent) {
		super(name, parent);
		// Registering here means callers must not add the node to the parent again.
		parent.addChild(this);
	}
}
