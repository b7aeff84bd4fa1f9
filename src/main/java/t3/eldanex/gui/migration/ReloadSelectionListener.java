package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

	final ColumnMappingComposite owner;

	/**
	 * Constructs the listener with the mapping composite. 
	 * @param owner the view
	 */
	ReloadSelectionListener(ColumnMappingComposite owner) {
		this.owner = owner;
	}

	
	/**
	 * Save the editor values to the model.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Saves the editor values through the guarded path, so nothing is saved while loading.
		this.owner.onTextModified();
	}
}
