/*
 * Selection listener that switches the index hint to INDEX_SPEC_DOC mode.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTarget extends SelectionAdapter {
	
	final IndexHintComposite hintComposite;
	
	RefreshTarget(final IndexHintComposite hintComposite) {
		this.hintComposite = hintComposite;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The other two mode buttons are cleared so only this choice appears selected; enablement
		// is updated before the state is saved and listeners are notified.
		hintComposite.collectionScanButton.setSelection(false);
		hintComposite.indexNameButton.setSelection(false);
		hintComposite.hintType = ScanMode.INDEX_SPEC_DOC;
		hintComposite.updateControlEnablement();
		
		hintComposite.saveOwnState();
		
		hintComposite.fireChanged();
	}
	
}
