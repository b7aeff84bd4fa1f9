/*
 * Button handler that asks the section's context to open the masking editor, parented on the shell
 * the section stores.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyUnitListener extends SelectionAdapter {
	final DataMaskingSection panel;
	ApplyUnitListener(DataMaskingSection panel) {
		this.panel = panel;
	}
	
	public void widgetSelected(SelectionEvent event) {
		panel.context.openMaskingEditor(panel.parentShell);
	}

}
