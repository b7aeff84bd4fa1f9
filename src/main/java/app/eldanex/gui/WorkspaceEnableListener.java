package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.treeview.TreeNode;

/**
 * Add Note / Edit Note of the tree node the menu was built for.
 */
class WorkspaceEnableListener extends SelectionAdapter {
	final ConnectionTreeView owner;
	final TreeNode node;

	WorkspaceEnableListener(ConnectionTreeView owner, TreeNode node) {
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// True means the node already has a note, so the prompt edits that note rather than adding
		// one.
		owner.promptNote(node.getNote() != null);
	}
}
