/*
 * Checks the hour value whenever the frequency or value widgets report a selection, then refreshes
 * the owner dialog's summary. It disables the save button when scheduling is enabled but the value
 * or frequency is missing.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class ScheduleHourListener extends SelectionAdapter
{
	final Combo frequencyCombo;
	final Text valueText;
	final Button enableButton;
	final ScheduleDialog owner;
	
	ScheduleHourListener( ScheduleDialog owner, Combo frequencyCombo, Text valueText, Button enableButton )
	{
        super();

        this.owner = owner;
        this.frequencyCombo = frequencyCombo;
		this.valueText = valueText;
		this.enableButton = enableButton;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		// Only the combo's second entry, index 1, gets the range check. Text such as "24" clears
		// the field. Text that is not a number, such as "abc", throws NumberFormatException and is
		// left unchanged.
		if ( frequencyCombo.getSelectionIndex() == 1 )
		{
			try
			{
				int hour = Integer.valueOf( valueText.getText() );
				if ( hour > 23 )
				{
					valueText.setText( "" );
				}
			}
			catch ( NumberFormatException x )
			{
				//ignore
			}
		}
		
		// The refresh runs whether or not the value was cleared.
		owner.refreshSummary();
		
		// This code only turns the save button off, never on. It does so when the value is empty
		// or no frequency is chosen, and only while the button widget still exists.
		if ( (enableButton.getSelection()) && ((StringUtils.isEmpty( valueText.getText() )) || (frequencyCombo.getSelectionIndex() == -1)) &&
			(!SwtUtils.isWidgetDisposedOrNull( owner.saveButton )) )
		{
			owner.saveButton.setEnabled( false );
		}
	}
}
