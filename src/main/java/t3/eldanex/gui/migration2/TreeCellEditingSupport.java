/*
 * Inline text editing for field-tree keys. Only FieldEntryNode elements can be edited, and the
 * editor starts with the node's key. A committed value goes to the tree's onRename callback with
 * the node's parent, its old key and the new text, and that callback performs the rename.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.widgets.TextEditingSupport;

class TreeCellEditingSupport
	extends TextEditingSupport
{
	final FieldTreeComposite prev;
	
	TreeCellEditingSupport (FieldTreeComposite prev,
		TreeViewer viewer)
	{
		super(viewer);
		this.prev = prev;
	}
	
	@Override
	protected boolean canEdit (Object element)
	{
		return (element instanceof FieldEntryNode);
	}
	
	@Override
	protected Object getValue (Object element)
	{
		return ((FieldEntryNode) element).key;
	}
	
	@Override
	protected void setValue (Object element, Object value)
	{
		FieldEntryNode el = (FieldEntryNode) element;
		prev.onRename.accept(
				el.parent,
				el.key,
				(String) value);
	}
}
