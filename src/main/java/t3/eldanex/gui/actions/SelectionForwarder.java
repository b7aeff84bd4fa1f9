package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that asks the bookmark panel to collapse its preview on every widget
 * selection; default selection is inherited from SelectionAdapter and does nothing.
 */
class SelectionForwarder extends SelectionAdapter {
	final BookmarkPanel panel;
	SelectionForwarder(BookmarkPanel panel) {
		this.panel = panel;
	}
	@Override
	public void widgetSelected(SelectionEvent event) {
		panel.collapsePreview();
	}
}
