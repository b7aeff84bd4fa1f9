package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content that starts at a ChainSegment's nodes and then walks MappingTreeNode children.
 */
class TreeContentProvider
	implements ITreeContentProvider
{
	@Override
	public Object[] getElements (Object inputElement)
	{
		// The root input must be a ChainSegment, while deeper elements are MappingTreeNodes.
		return ((ChainSegment) inputElement)
				.getNodes()
				.toArray();
	}
	
	@Override
	public Object[] getChildren (Object t)
	{
		return ((MappingTreeNode) t)
				.getChildren()
				.toArray();
	}
	
	/**
	 * Get the parent for this child
	 */
	@Override
	public Object getParent (Object child_)
	{
		return ((MappingTreeNode) child_).getParent();
	}
	
	/**
	 * Return whether the node has children
	 */
	@Override
	public boolean hasChildren (Object expanded)
	{
		return !((MappingTreeNode) expanded)
				.getChildren()
				.isEmpty();
	}
}
