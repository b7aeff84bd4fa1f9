/*
 * Keeps the regex editor's history option in step with a checkbox: each selection sets the
 * option's override to whether the checkbox is currently checked.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionAdapter extends SelectionAdapter 
{
	final RegexEditorDialog editor;
	final Button checkbox;

	CheckboxSelectionAdapter( RegexEditorDialog editor_, Button checkbox_ )
	{
		editor = editor_;
		checkbox = checkbox_;
	}

	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		editor.historyOption.setOverride( checkbox.getSelection() );		
	}
}
