/*
 * Dialog that collects a new master password around a PasswordEntryComposite, with a title and OK
 * label supplied by the caller. One modify listener on both fields keeps OK enabled only while the
 * new password is non-empty and matches the confirmation. okPressed then copies the new password
 * into a char array for getPassword.
 */
package t3.utils.ai.passwords;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NewPasswordDialog extends BaseDialog2 {
    protected char[] password;
    protected String title;
    protected String buttonLabel;
    protected Button okButton;
    protected PasswordEntryComposite passwordPanel;

    public NewPasswordDialog(Shell shell, String title, String buttonLabel) {
        super(shell);
        this.title = title;
        this.buttonLabel = buttonLabel;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control result = super.createButtonBar(parent);
        result.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return result;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        addSpacer(parent);
        createButton(parent, IDialogConstants.OK_ID, buttonLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        okButton = getButton(IDialogConstants.OK_ID);
        // Stays disabled until the listener sees a matching, non-empty pair.
        okButton.setEnabled(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        result.setLayoutData(LayoutDataBuilder.createDefault().size(600, 150).grab(true, true).build());
        result.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).margins(10, 10, 0, 0).build());

        passwordPanel = new PasswordEntryComposite(result);
        passwordPanel.setLayoutData(LayoutDataBuilder.createDefault().indent(0, 20).grab(true, false).build());

        ModifyListener listener = (evt) -> {
            // Example: new "abc" with confirm "abc" enables OK, while "abc" with "ab", or two
            // empty fields, leave it disabled.
            okButton.setEnabled(!Strings.isNullOrEmpty(passwordPanel.newPassword.getText()) && Objects.equals(passwordPanel.newPassword.getText(), passwordPanel.confirmPassword.getText()));
        };

        // Registered on both fields, so editing either one rechecks the match.
        passwordPanel.newPassword.addModifyListener(listener);
        passwordPanel.confirmPassword.addModifyListener(listener);

        return result;
    }

    @Override
    protected void okPressed() {
        // Returns without closing whenever OK is disabled, so the dialog accepts only a matching,
        // non-empty pair.
        if (!okButton.isEnabled()) return;

        // Copied before super.okPressed closes the dialog and disposes the text fields.
        // getPassword returns this array, or null if OK was never accepted.
        password = passwordPanel.newPassword.getText().toCharArray();
        super.okPressed();
    }

    public char[] getPassword() {
        return password;
    }
}
