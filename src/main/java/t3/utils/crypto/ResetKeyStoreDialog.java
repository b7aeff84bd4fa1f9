package t3.utils.crypto;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog2;

/**
 * Asks for a new master password (twice) to replace a private key store whose password was
 * forgotten.
 */
public class ResetKeyStoreDialog extends BaseDialog2 {

    private ResetDialogArea area;
    private char[] password;

    public ResetKeyStoreDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(AppInfo.getName() + " - Reset Key Store");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);
        char echoChar = Platform2.isMac() || Platform2.isWindows() ? '\u25CF' : '*';
        area = new ResetDialogArea(result, echoChar);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        area.passwordText.addModifyListener(e -> updateOkButton());
        area.confirmText.addModifyListener(e -> updateOkButton());
        return result;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setText("Reset");
        // Disabled at first because both fields start empty.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    private void updateOkButton() {
        String error = area.validate();
        Button ok = getButton(IDialogConstants.OK_ID);
        // Null if a field changes before the button bar exists.
        if (ok != null) {
            ok.setEnabled(error == null);
        }
        // No error is shown while the confirmation is empty, so typing the first password alone
        // shows no mismatch; OK stays disabled meanwhile.
        area.errorLabel.setText(error == null || area.confirmText.getText().isEmpty() ? "" : error);
        // Laid out again because the error label's text, and so its height, may have changed.
        area.layout(true, true);
    }

    @Override
    protected void okPressed() {
        // Checked again so an invalid pair never closes the dialog, however OK was triggered.
        if (area.validate() != null) {
            return;
        }
        password = area.passwordText.getText().toCharArray();
        super.okPressed();
    }

    /**
     * The new master password; null until the dialog was confirmed. The caller owns the array and
     * is expected to overwrite it.
     */
    public char[] getPassword() {
        return password;
    }
}
