/*
 * Prompts, in a modal window, for a user name and a secret whose label depends on the
 * AuthPromptType: a password, a passphrase or a secret access key. For CLIENT_CERTIFICATE the user
 * name field is left out. The user name is prefilled either from the connection, which gives the
 * SSH user name for the two SSH types, or from a given default. create() builds the widgets and
 * then runs afterCreate to prefill and size them. okPressed copies the entered values into fields,
 * which the caller reads through getPassword and getUserName. cancelPressed and clearPassword
 * blank the password array in place.
 */
package t3.utils.gui.dialogs;

import static java.util.Objects.nonNull;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.gui.FilterTextBox;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class CredentialsDialog extends BaseDialog2 {
    /**
     * Held as a char array so clearPassword can overwrite it. It stays null until OK is pressed.
     */
    private char[] password;
    private String title;
    private String message;
    private String defaultValue;
    private FilterTextBox userNameText;
    private Text passwordText;
    private final AuthPromptType authType;

    public CredentialsDialog(Shell shell, String title, String message, Connection2 conn, AuthPromptType promptType) {
        super(shell);
        setBlockOnOpen(true);
        this.title = title;
        this.message = message;
        authType = promptType;
        // SSH prompts take the SSH user name from the connection. Every other type takes the
        // general user name.
        if (authType == AuthPromptType.SSH_USER_AND_PASSWORD || authType == AuthPromptType.SSH_PRIVATE_KEY) {
            this.defaultValue = conn.getSshUserName();
        } else {
            this.defaultValue = conn.getUserName();
        }
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    public CredentialsDialog(Shell shell, String title, String message, String dv, AuthPromptType promptType) {
        super(shell);
        setBlockOnOpen(true);
        this.title = title;
        this.message = message;
        // A null default becomes an empty string, so this constructor never leaves defaultValue
        // null.
        this.defaultValue = (dv == null) ? "" : dv;
        authType = promptType;
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    @Override
    public void create() {
        super.create();
        // Runs after super.create() so that the text widgets it fills already exist.
        afterCreate();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(title);

        Composite container = new Composite(parent, 0);
        container.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).hint(450, 0).build());
        container.setLayout(GridLayoutBuilder.create().columns(1).spacing(10, 10).marginSize(10, 10).build());

        // message
        new Label(container, 0).setText(message);

        // username label+text
        if ( authType != AuthPromptType.CLIENT_CERTIFICATE) {
            new Label(container, 0).setText("User name (it will not be stored):");
            userNameText = new FilterTextBox(container, "");
            userNameText.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        }

        // password label+text
        Label passwordLabel = new Label(container, 0);
        // This is the default label. The two branches below replace it for key-based types and for
        // MONGODB_AWS.
        passwordLabel.setText("Password (it will not be stored):");
        if (authType == AuthPromptType.CLIENT_CERTIFICATE || authType == AuthPromptType.SSH_PRIVATE_KEY) {
            passwordLabel.setText("Passphrase (it will not be stored):");
        } else if (authType == AuthPromptType.MONGODB_AWS) {
            passwordLabel.setText("Secret Access Key (it will not be stored):");
        }

        passwordText = (Text) WidgetFactory2.passwordTextFactory.createWidget(container);
        passwordText.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());

        return container;
    }

    @Override
    protected void afterCreate() {
        // The user name is prefilled only when the field exists and a default is known. Focus then
        // moves to the password, since the name is already filled in.
        if (nonNull(defaultValue) && SwtUtils.isWidgetAlive(userNameText)) {
            userNameText.setText(defaultValue);
            passwordText.setFocus();
        }

        applySize();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void okPressed() {
        // getTextChars reads the secret without turning it into a String.
        password = passwordText.getTextChars();
        if (SwtUtils.isWidgetAlive(userNameText)) {
            // The typed name replaces the default, so getUserName returns what the user entered.
            // Without a user name field it keeps the initial default.
            defaultValue = userNameText.getTextControl().getText();
        }

        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // The array is blanked before the dialog closes, so a password kept from an earlier OK is
        // not left readable after a cancel.
        clearPassword();
        super.cancelPressed();
    }

    public char[] getPassword() {
        return password;
    }

    public void clearPassword() {
        if (null != password) {
            // The array is overwritten with spaces and keeps its length, so getPassword afterwards
            // returns the blanked array rather than null.
            Arrays.fill(password, ' ');
        }
    }

    // if auth type is ssh_user_and_password or ssh_private_key, then the default value will be ssh user name.
    public String getUserName() {
        return defaultValue;
    }
}
