package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


class ResetToIndexNameListener extends SelectionAdapter
{
	final IndexHintComposite panel;

	ResetToIndexNameListener(final IndexHintComposite panel) 		{ this.panel = panel; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// Deselect the other hint buttons and switch to the index-name hint.
		panel.collectionScanButton.setSelection(false);
		panel.indexSpecButton.setSelection(false);

		// The hint type is set before the update calls, which read it to refresh controls and the
		// hint.
		panel.hintType = ScanMode.INDEX_NAME;

		// Update the controls and notify about the change.
		panel.updateControlEnablement();
		panel.updateHintValue();
		// Listeners are notified last, after the controls and the hint match the new type.
		panel.fireChanged();					
	}
};
