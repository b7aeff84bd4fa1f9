package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that cancels the panel's operation unless the selected widget is marked as "exited".
 */
class WidgetSelectListener extends SelectionAdapter {
	/**
	 * Reference to the pair panel
	 */
	final DocumentComparePanel panel;

	/**
	 * Keeps the panel whose operation may be cancelled.
	 */
	WidgetSelectListener(DocumentComparePanel outer) {
		this.panel = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Widgets whose data is the string "exited" skip the cancel; a null data value does not.
		if ("exited".equals(e.widget.getData())) return;
		panel.cancelOperation();
	}
}
