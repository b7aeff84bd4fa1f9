/*
 * Supplies row text for ShareTreeViewer. Each row's enabled state follows the viewer's tree, and
 * each TreeNode's text comes from the ConflictResolution the viewer holds for it.
 */
package app.sharing.invites;

import org.eclipse.jface.viewers.StyledString;

import app.connections.tree.TreeNode;
import t3.utils.widgets.ExpandableLabelProvider;

class ShareLabelProvider extends ExpandableLabelProvider
{
	final ShareTreeViewer owner;

	ShareLabelProvider(ShareTreeViewer owner)
	{
		this.owner = owner;
	}


	@Override
	protected boolean isEnabled(Object element)
	{
		return owner.tree.isEnabled();
	}


	@Override
	protected StyledString getStyledText(Object element)
	{
		if (element instanceof TreeNode)
		{
			TreeNode node = (TreeNode) element;
			// Selectable nodes use the folder wording of their action. Non-container nodes resolve
			// to CANCEL in getActionFor. Non-TreeNode elements get empty text.
			return new StyledString(node.isSelectable()
				? owner.getActionFor(element).getTextToDisplayFolder()
				: owner.getActionFor(element).getTextToDisplay());
		}

		return new StyledString("");
	}

}
