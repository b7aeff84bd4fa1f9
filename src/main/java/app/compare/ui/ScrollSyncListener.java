/*
 * Keeps the source and target scroll bars at the same position: whichever bar fired copies its
 * selection to the other, then the view redraws its lines.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

class ScrollSyncListener extends SelectionAdapter {

	final SyncViewContainer view;
	final ScrollBar sourceBar;
	final ScrollBar targetBar;

	ScrollSyncListener(SyncViewContainer documentPair, ScrollBar sourceBar, ScrollBar targetBar) {
		this.view = documentPair;
		this.sourceBar = sourceBar;
		this.targetBar = targetBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// Any event whose source is not sourceBar is taken to come from targetBar.
		if (e.getSource().equals(sourceBar)) {
			targetBar.setSelection(sourceBar.getSelection());
		} else {
			sourceBar.setSelection(targetBar.getSelection());
		}

		view.redrawLines();
	}
}
