/*
 * Handles the button that hides incremental execution in the export settings dialog; a second
 * button stands for the opposite choice. If no unit uses incremental execution, the option is
 * simply hidden. Otherwise the user must confirm first, and declining keeps the other button
 * selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

class IncrementalExecutionListener extends SelectionAdapter
{
	final Button checkedButton;
	final Button otherButton;
	final ExportSettingsDialog composite;

	IncrementalExecutionListener(ExportSettingsDialog c, Button checkedButton, Button otherButton)
	{
		this.composite=c;
		this.checkedButton=checkedButton;
		this.otherButton=otherButton;
	}
	
    @Override public void widgetSelected(SelectionEvent e)
    {
		boolean nowEnabled=checkedButton.getSelection();
		
		// Only the event that leaves this button checked is handled; a cleared button returns at
		// once.
		if(nowEnabled==false)
		{
			return;
		}
		
		if(composite.hasIncrementalUnits)
		{
			boolean wipe=MessageDialogs.confirmWithLabel(composite.getShell(), "Hide Incremental Execution", "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration. Would you like to continue?", IDialogConstants.OK_LABEL);
			
			if(wipe)
			{
				composite.showIncremental=false;
			}
			else
			{
				composite.showIncremental=true;
				checkedButton.setSelection(false);
				otherButton.setSelection(true);
			}
		}
		else
		{
			composite.showIncremental=false;
		}
    }
}
