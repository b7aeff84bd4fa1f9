/*
 * Selection listener that, when its widget is selected, writes ASK_NEXT_TIME into the owning
 * export settings dialog's targetUpdateMode field directly.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class AskNextTimeListener extends SelectionAdapter
{
	final ExportSettingsDialog owner;

	AskNextTimeListener(ExportSettingsDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionevent)
	{
		owner.targetUpdateMode = TargetUpdateMode.ASK_NEXT_TIME;
	}
}
