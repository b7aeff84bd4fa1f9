/*
 * Handles a projection row's include checkbox. The checkbox state is written into the
 * ProjectionField first, so the refreshes that follow read the new value: the row's enabled state,
 * the context's root checkbox, the projection listeners and the saved state.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.querycontrols.model.ProjectionField;

class ProjectionToggleListener extends SelectionAdapter {

	final ProjectionField projectionField;
	final ProjectionFieldEditor editor;

	ProjectionToggleListener(ProjectionFieldEditor view, ProjectionField field) {
		super();
		this.editor = view;
		this.projectionField = field;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		projectionField.setIncluded(editor.includeButton.getSelection());
		editor.updateEnabledState();
		editor.context.updateRootCheckbox();
		editor.context.getCallbacks().projectionChanged();
		editor.context.saveOwnState();
	}

}
