package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanModeListener extends SelectionAdapter
{

	final JsonExportOptionsPage owner;

	ScanModeListener(JsonExportOptionsPage owner)
	{
		super();
		this.owner=owner;
	}

	@Override public void widgetSelected(SelectionEvent e1)
	{
		// Only selecting the array button acts; deselecting it does nothing.
		if (owner.arrayButton.getSelection())
		{
			// Comma mode is cleared before array mode is set, so the two modes are never both
			// on.
			owner.settings.setCommasBetweenDocuments(false);
			owner.settings.setExportAsArray(true);
			owner.refreshPreview();
			owner.changeAction.run();
		}
	}
}
