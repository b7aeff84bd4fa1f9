/*
 * Revalidates the file name on every edit. A valid name sets the enabled flag, restores the normal
 * background, shows the name as tooltip and becomes the default placeholder. An invalid one clears
 * the flag and shows the error background and help tooltip. Button states are refreshed in both
 * cases.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.gui.TokenizedTextField;

class NameTextModifyListener implements ModifyListener {
	final ExportSettingsDialog dialog;
	NameTextModifyListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void modifyText(ModifyEvent event) {
		String filename = dialog.fileNameField.getText();
		
		if(dialog.isValidFileName(filename)) {
			dialog.enabledFlag = true;
			dialog.fileNameField.setBackground(TokenizedTextField.normalBackground);
			dialog.fileNameField.setToolTipText(filename);
			dialog.defaultFilePlaceholder = filename;
		} else {
			dialog.enabledFlag = false;
			dialog.fileNameField.setBackground(TokenizedTextField.errorBackground);
			dialog.fileNameField.setToolTipText(dialog.helpText);
		}
		dialog.updateButtonStates();
	}
}
