/*
 * Copies a sort row's include checkbox into its SortField, then refreshes the row's enabled state
 * and the container's sort state, notifies projection listeners and saves. The model is written
 * first so that every later refresh sees the new value.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.querycontrols.model.SortField;

class IncludeToggleListener extends SelectionAdapter {

	final SortField projectionField;
	final SortFieldRow editor;

	IncludeToggleListener(SortFieldRow row, SortField field) {
		super();
		editor = row;
		projectionField = field;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		projectionField.setIncluded(editor.includeButton.getSelection());
		editor.updateEnabled();
		editor.container.updateSortState();
		editor.container.getCallbacks().projectionChanged();
		editor.container.saveOwnState();
	}

}
