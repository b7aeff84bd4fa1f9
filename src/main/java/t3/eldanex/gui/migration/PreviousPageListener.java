package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousPageListener extends SelectionAdapter {

	/* the associated preview pane */
	final StatementPreviewPane owner;

	/**
	 * Create this on the preview pane. 
	 * @param owner the pane
	 */
	PreviousPageListener(StatementPreviewPane owner) {
		this.owner = owner;
	}

	/**
	 * Switch to the previous preview document
	 * @param e the selection event
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// No bounds check here; range is up to setDocumentIndex.
		this.owner.setDocumentIndex(this.owner.documentIndex - 1);
	}
}
