/*
 * Replaces the sort editor's text with the MongoDB sort spec {_id: -1}, which sorts by _id
 * descending, then updates the panel view and refreshes it.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortByIdDescendingListener extends SelectionAdapter {

	final QueryTabBase panel;

	SortByIdDescendingListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.sortEditor.getEditor().getViewer().getTextWidget().setText( "{_id: -1}");

      panel.updateView();
      panel.refresh();
	}
}
