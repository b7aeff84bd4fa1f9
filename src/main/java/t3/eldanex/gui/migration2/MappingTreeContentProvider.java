/*
 * Supplies a NodeTree to a tree viewer as one top element, an UnwindListener holding the root, the
 * current scheme's issue report and a lineage index built from the tree. Deeper levels are walked
 * through ViewNode children and parents.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeTree;
import t3.utils.al.validation.IssueReport;
import t3.utils.al.validation.ProgressReporter;

class MappingTreeContentProvider
	implements ITreeContentProvider
{
	/**
	 * Starts as ProgressReporter.EMPTY so getElements can call scheme.get before setMappingScheme
	 * is ever called.
	 */
	private ProgressReporter scheme = ProgressReporter.EMPTY;
	
	public void setMappingScheme (final ProgressReporter s)
	{
		scheme = s;
	}
	
	@Override
	public Object[] getElements (Object data)
	{
		NodeTree qa = (NodeTree) data;
		if (qa.getRoot() == null)
		    return new Object[] {};
		
		IssueReport kh_ = scheme.get(qa);
		
		LineageIndex urg =
		    new LineageIndex(qa);
		
		return new Object[] {
				new UnwindListener(
				qa.getRoot(),
				kh_, urg)
		};
	}
	
	@Override
	public Object[] getChildren (Object t)
	{
		return ((ViewNode) t)
				.getChildren()
				.toArray();
	}
	
	/**
	 * Get the parent for this child
	 */
	@Override
	public Object getParent (Object child_)
	{
		return ((ViewNode) child_).getParent();
	}
	
	/**
	 * Return whether the node has children
	 */
	@Override
	public boolean hasChildren (Object expanded)
	{
		return !((ViewNode) expanded)
				.getChildren()
				.isEmpty();
	}
}
