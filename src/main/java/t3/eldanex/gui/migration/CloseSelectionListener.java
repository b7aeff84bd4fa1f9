package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite the name, selecting regenerates the preview, passing false.
 */
class CloseSelectionListener extends SelectionAdapter {

	final StatementPreviewPane owner;

	/**
	 * Constructs the listener with the preview pane. 
	 * @param owner the view
	 */
	CloseSelectionListener(StatementPreviewPane owner) {
		this.owner = owner;
	}

	
	/**
	 * Regenerate the preview.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		this.owner.regeneratePreview(false);
	}
}
