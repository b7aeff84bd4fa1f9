/*
 * Message dialog whose shell style adds SWT.SHEET. On platforms that support sheets, the dialog is
 * attached to the parent window instead of opening as a separate window. All other behaviour comes
 * from MessageDialog.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class StyledMessageDialog extends MessageDialog {

    final DialogHelper helper;

    StyledMessageDialog(
            final DialogHelper helper,
            final Shell parentShell,
            final String dialogTitle,
            final Image dialogTitleImage, final String dialogMessage,
            final int dialogImageType,
            final int defaultIndex,
            final String... dialogButtonLabels) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex,
                dialogButtonLabels);
        this.helper = helper;
    }

    @Override
    protected int getShellStyle() {
        return super.getShellStyle() | SWT.SHEET;
    }
}
