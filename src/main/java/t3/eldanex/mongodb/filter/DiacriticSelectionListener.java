package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switching diacritic sensitivity of a text search changes the query.
 */
class DiacriticSelectionListener extends SelectionAdapter {

	final TextSearchEditor editor;
	final RefreshTarget target;

	DiacriticSelectionListener(TextSearchEditor editor, RefreshTarget target) {
		// The state is saved before the target is told of the change, so the query is rebuilt from
		// the new setting.
		this.editor = editor;
		this.target = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.saveOwnState();
		target.projectionChanged();
	}
}
