/*
 * Editing support whose prepareEditor step opens no editor. Instead it asks the model to edit the
 * unit's description, updates that unit's table row and schedules a refresh.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.BaseEditingSupport;

class UnitDeleteEditingSupport extends BaseEditingSupport
{
	final ExportContext context;
	
	UnitDeleteEditingSupport(ExportContext context, ColumnViewer viewer)
	{
		super(viewer);
		this.context=context;
	}
	
	@Override
	protected void prepareEditor(Object element)
	{
		// The viewer's elements must be ExportUnit instances, or this cast fails.
		ExportUnit unit=(ExportUnit)element;
		
		context.model.editDescription(unit);
		
		// Update the unit's row before refreshing
		context.model.unitTable.update(unit, null);
		context.model.scheduleRefresh();
	}
}
