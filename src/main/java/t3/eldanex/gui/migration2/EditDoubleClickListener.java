/*
 * Editing support that opens no editor of its own: preparing a cell edit runs the EDIT action from
 * the field tree's current action map, and does nothing when that map has no EDIT entry.
 */
package t3.eldanex.gui.migration2;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.BaseEditingSupport;

class EditDoubleClickListener
	extends BaseEditingSupport
{
	final FieldTreeComposite prev;

	EditDoubleClickListener (FieldTreeComposite prev_,
		ColumnViewer viewer_)
	{
		super(viewer_);

		this.prev = prev_;
	}

	@Override
	protected void prepareEditor (Object element)
	{
		Map map =
				prev.buildActionMap();

		if (map.containsKey(MappingAction.EDIT))
			((Runnable) map.get(
					MappingAction.EDIT)).run();
	}
}
