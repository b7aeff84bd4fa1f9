package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content that starts at the dataset tree input's items and then walks ImportTreeNode children.
 */
class TreeContentProvider
	implements ITreeContentProvider
{
	@Override
	public Object[] getElements (Object inputElement)
	{
		// The root input must be a DatasetTreeInput, while deeper elements are ImportTreeNodes.
		return ((DatasetTreeInput) inputElement)
				.buildItems()
				.toArray();
	}
	
	@Override
	public Object[] getChildren (Object t)
	{
		return ((ImportTreeNode) t)
				.getChildren()
				.toArray();
	}
	
	/**
	 * Get the parent for this child
	 */
	@Override
	public Object getParent (Object child_)
	{
		return ((ImportTreeNode) child_).getParent();
	}
	
	/**
	 * Return whether the node has children
	 */
	@Override
	public boolean hasChildren (Object expanded)
	{
		return !((ImportTreeNode) expanded)
				.getChildren()
				.isEmpty();
	}
}
