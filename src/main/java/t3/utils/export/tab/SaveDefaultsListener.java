/*
 * Saves the dialog's current settings, then tells the user they will be the defaults for newly
 * created exports. The message is shown every time saveSettings returns.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class SaveDefaultsListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	SaveDefaultsListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	public void widgetSelected(SelectionEvent event) {
		dialog.saveSettings();
		MessageDialogs.showInformation(dialog.getShell(), "Export options",
				"The selected options have been saved as default and will be used for any newly created export");
		
	}
}
