/*
 * Message dialog with custom button labels that applies a fixed shell style just before opening,
 * and keeps a reference to the export tab page.
 */
package t3.utils.export.tab;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ButtonLabelMessageDialog;

class ResizableDialog extends ButtonLabelMessageDialog {
	final ExportTab page;
	ResizableDialog(ExportTab page,
			Shell parentShell,
			String dialogTitle,
			Image image,
			String message,
			int dialogImageType,
			String[] buttonLabels,
			int defaultIndex) {
		super(parentShell, dialogTitle, image, message, dialogImageType, buttonLabels,  defaultIndex);
		this.page = page;
	}
	
	@Override
	public int open() {
		// system-modal shell with a title bar
		setShellStyle(131104);
		// The style has to be set before super.open creates the shell, or the shell would not get
		// it.
		return super.open();
	}
}
