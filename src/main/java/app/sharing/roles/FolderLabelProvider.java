/*
 * Labels the rows of a copy-policy tree with their effective credential copy policy. A row is
 * painted only when the tree marks it as copyable, and counts as enabled only while the tree
 * widget is enabled and the row is checked.
 */
package app.sharing.roles;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Event;

import app.model.ResourceType;
import app.connections.tree.TreeNode;
import t3.utils.widgets.ExpandableLabelProvider;

public class FolderLabelProvider extends ExpandableLabelProvider {

	final AbstractCopyPolicyViewer tree;
	/**
	 * This is null when the one-argument constructor is used, and it is passed to getDisplayString
	 * as it is.
	 */
	ResourceType connection;

	public FolderLabelProvider(AbstractCopyPolicyViewer tree) {
		this(tree, null);
	}

	public FolderLabelProvider(AbstractCopyPolicyViewer tree, ResourceType connection) {
		this.tree = tree;
		this.connection = connection;
	}

	@Override
	protected boolean isEnabled(Object element) {
		return tree.tree.isEnabled() && tree.isChecked(element);
	}

	@Override
	protected void paint(Event event, Object element) {
		if (tree.isCopyable(element)) {
			super.paint(event, element);
		}
	}

	@Override
	protected StyledString getStyledText(Object object) {
		// Elements that are not TreeNodes, and nodes whose resolved policy is null, get empty
		// text; any other row gets the policy's display string after one space.
		CopyCredentialsOption effectivePolicy = object instanceof TreeNode
				? tree.resolvePolicy((TreeNode) object)
				: null;
		return effectivePolicy != null
				? new StyledString(" " + effectivePolicy.getDisplayString(connection))
				: new StyledString("");
	}
}
