/*
 * Keeps the CSV tab's insertion mode in step with its combo by matching the selected text against
 * each ConflictPolicy's long description.
 */
package app.utils.export.jsonimport;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ConflictPolicy;

class CsvInsertionModeListener extends SelectionAdapter {
	final CsvImportTab owner;

	CsvInsertionModeListener(CsvImportTab owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		String choice = owner.insertionModeCombo.getText();
		Optional<ConflictPolicy> match = Arrays.stream(ConflictPolicy.values())
				.filter(m -> m.toLongDescription().equals(choice))
				.findFirst();
		ConflictPolicy mode = match.orElse(null);
		// Text that matches no policy leaves the previous mode in place, but the tab is marked
		// dirty in either case.
		if (mode != null) {
			owner.insertionMode = mode;
		}
		owner.markDirty();
	}
}
