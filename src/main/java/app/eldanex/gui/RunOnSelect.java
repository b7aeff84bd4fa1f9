/*
 * Selection listener that runs the owner's rescan action; the field is read at each selection, so
 * later changes apply, and nothing runs while it is null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelect extends SelectionAdapter
{
	final DragAndDropComposite owner;

	RunOnSelect(final DragAndDropComposite owner) 					{ this.owner = owner; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		if (owner.rescanAction != null)
			owner.rescanAction.run();
	}
};
