/*
 * When a node is expanded, adds each of its children to the editor's checkedState; collapsing does
 * nothing.
 */
package app.sharing.roles;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import app.connections.tree.TreeNode;

/**
 * Registers the children of an expanded node with the editor
 */

class ExpandChildrenListener implements ITreeViewerListener {

	final CheckableTreeEditor editor;

	ExpandChildrenListener(CheckableTreeEditor editor) {
		this.editor = editor;
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent e) {
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// The expanded element is cast to TreeNode, and its children are cast to TreeNode entries
		// without a check.
		for (TreeNode frequency : (Collection<TreeNode>) ((TreeNode) event.getElement()).getChildNodes()) {
			editor.checkedState.add(frequency);
		}
	}
}
