package t3.utils.treeview;

import t3.utils.columns.CellEditorProvider;

class EditGuard implements CellEditorProvider{

	final BaseNode owner;

	/**
	 * Constructor for EditGuard.
	 * @param node BaseNode
	 */
	EditGuard(BaseNode node) {
		super();
		owner = node;
	}

	/**
	 * Returns false for every node. The search runs only for nodes that are not PlaceholderNode.
	 */
	public boolean checkEditable(TreeNode node) {
		boolean isEditable = false;
		if (!(node instanceof PlaceholderNode)) {
			owner.searchAllNodes();
		}
		return isEditable;
	}

	@Override
	public boolean canEdit(Object element) {
		return checkEditable((TreeNode) element);
	}

}
