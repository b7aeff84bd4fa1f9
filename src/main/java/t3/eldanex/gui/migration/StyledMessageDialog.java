/*
 * Message dialog tied to a unit editor dialog that changes its shell style after the base dialog
 * configures the shell.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ButtonLabelMessageDialog;

class StyledMessageDialog extends ButtonLabelMessageDialog {

	final UnitEditorDialog owner;

	/**
	 * Construct a style-aware dialog.
	 */
	StyledMessageDialog(UnitEditorDialog owner, Shell shell, String title, Image image, String message, int dialogImageType, String[] buttonLabels, int defaultIndex) {
		// All display arguments go to the base dialog unchanged. The owner is only stored.
		super(shell, title, image, message, dialogImageType, buttonLabels, defaultIndex);
		this.owner = owner;
	}

	/**
	 * @see org.eclipse.jface.dialogs.MessageDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// The base configuration runs first. The style is then set to a title bar with system
		// modality, which blocks input to other windows.
		super.configureShell(newShell);
		
		/* removes the close command from the new dialog */
		this.setShellStyle(SWT.TITLE | SWT.SYSTEM_MODAL);	
	}
	
	
}
