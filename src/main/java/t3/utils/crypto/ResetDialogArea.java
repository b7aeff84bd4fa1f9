package t3.utils.crypto;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The content of the reset key store dialog: a warning, then the new master password and its
 * confirmation.
 */
public class ResetDialogArea extends Composite {

    /**
     * Package-visible so ResetKeyStoreDialog can listen to the fields and read the password.
     */
    final Text passwordText;
    final Text confirmText;
    final Label errorLabel;

    public ResetDialogArea(Composite parent, char echoChar) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));

        Label warning = new Label(this, SWT.WRAP);
        warning.setText("Resetting the private key store creates a new one protected by a new master password.\n\n"
                + "Passwords stored with the old key store can't be read any more and will be removed.");
        GridData warningData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A wrapping label needs a width hint; without one it asks for its whole text on one line
        // and widens the dialog.
        warningData.widthHint = 420;
        warning.setLayoutData(warningData);

        Composite fields = new Composite(this, SWT.NONE);
        fields.setLayout(new GridLayout(2, false));
        fields.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label passwordLabel = new Label(fields, SWT.NONE);
        passwordLabel.setText("New Master Password:");
        passwordText = new Text(fields, SWT.BORDER | SWT.PASSWORD);
        passwordText.setEchoChar(echoChar);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label confirmLabel = new Label(fields, SWT.NONE);
        confirmLabel.setText("Confirm Password:");
        confirmText = new Text(fields, SWT.BORDER | SWT.PASSWORD);
        confirmText.setEchoChar(echoChar);
        confirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Starts empty; ResetKeyStoreDialog fills it and lays the area out again.
        errorLabel = new Label(this, SWT.WRAP);
        errorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /** An error text when the fields can't be used, else null. */
    String validate() {
        // Emptiness is checked first, so two empty fields report a missing password rather than a
        // match. Whitespace-only passwords pass.
        if (passwordText.getText().isEmpty()) {
            return "Please enter a master password.";
        }
        if (!passwordText.getText().equals(confirmText.getText())) {
            return "The passwords don't match.";
        }
        return null;
    }
}
