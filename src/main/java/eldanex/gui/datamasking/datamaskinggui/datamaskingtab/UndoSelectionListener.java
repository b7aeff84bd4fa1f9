package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Undoes the last command of a masking panel and then notifies the unit's listeners, so the views
 * show the restored model.
 */
class UndoSelectionListener extends SelectionAdapter
{
	final CommandController history;
	final DataMaskingUnit model;

	UndoSelectionListener(CommandController history, DataMaskingUnit model)
	{
		this.history = history;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		history.undo();
		model.fireChange();
	}
}
