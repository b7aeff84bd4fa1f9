/*
 * Reacts to the schedule option buttons. When the enable button is selected, it unchecks the
 * disable button, locks the start time and unlocks the value, frequency, end and repeat widgets.
 * In every case it then runs the supplied onChange callback and refreshes the dialog summary, in
 * that order.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;

class ScheduleOptionsListener extends SelectionAdapter
{
	final Button enableButton;
	final Button disableButton;
	final DateTime startTime;
	final Text valueText;
	final Combo frequencyCombo;
	final DateTime endTime;
	final DateTime repeatTime;
	final Runnable onChange;
	final ScheduleDialog owner;
	
	ScheduleOptionsListener( ScheduleDialog owner, Button enableButton, Button disableButton, DateTime startTime,
		Text valueText, Combo frequencyCombo, DateTime endTime, DateTime repeatTime, Runnable onChange )
	{
        super();

		this.owner = owner;
		this.enableButton = enableButton;
		this.disableButton = disableButton;
		this.startTime = startTime;
		this.valueText = valueText;
		this.frequencyCombo = frequencyCombo;
		this.endTime = endTime;
		this.repeatTime = repeatTime;
		this.onChange = onChange;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		// If the enable button is not selected, no widget states change here. Only onChange and
		// the summary refresh run.
		if ( enableButton.getSelection() )
		{
			disableButton.setSelection( false );
			startTime.setEnabled( false );
			valueText.setEditable( true );
			valueText.setEnabled( true );
			frequencyCombo.setEnabled( true );
			endTime.setEnabled( true );
			repeatTime.setEnabled( true );

			// The save button is disabled, and never re-enabled here, when the value text is empty
			// or the frequency combo has no selection. This is skipped if the button is disposed
			// or null.
			if ( ((StringUtils.isEmpty( valueText.getText() )) || (frequencyCombo.getSelectionIndex() == -1)) &&
				(!SwtUtils.isWidgetDisposedOrNull( owner.saveButton )) )
			{
				owner.saveButton.setEnabled( false );
			}
		}
		
		// onChange runs before the summary refresh, so the summary reflects whatever the callback
		// changed.
		onChange.run();
		
		owner.refreshSummary();
	}
}
