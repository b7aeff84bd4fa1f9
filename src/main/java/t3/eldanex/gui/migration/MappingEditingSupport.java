/*
 * Turns cell editing in the mapping tree into a notification. getCellEditor never returns an
 * editor; it first passes the tree's selected mapping to the changeListener, if one is set.
 * canEdit accepts every element, so any edit activation triggers the notification, while getValue
 * and setValue do nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

class MappingEditingSupport extends EditingSupport
{
	final MappingTreeComposite context;
	
	MappingEditingSupport(MappingTreeComposite context, ColumnViewer viewer)
	{
		super(viewer);
		this.context=context;
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		if(context.changeListener!=null)
		{
			context.changeListener.accept(context.getSelectedMapping());
		}
		
		return(null);
	}

	@Override
	protected boolean canEdit(Object element)
	{
		return(true);
	}

	@Override
	protected Object getValue(Object element)
	{
		return(null);
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		// Don't set anything
	}
}
