/*
 * Selection listener that copies the cursor timeout button's current selection state into the
 * owning dialog's disableCursorTimeout field each time its widget is selected.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResumeOptionListener extends SelectionAdapter
{
	final ExportSettingsDialog owner;

	ResumeOptionListener(ExportSettingsDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionevent)
	{
		owner.disableCursorTimeout = owner.cursorTimeoutButton.getSelection();
	}
}
