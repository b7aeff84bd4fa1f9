/*
 * Modal prompt for the master password that unlocks a non-default key store. The OK button follows
 * the text field and is enabled only while the field is non-empty; Return submits only in that
 * state. okPressed copies the text into a char array, which the caller reads through getPassword
 * after open returns. A toolbar toggle reveals or masks the entry through MasterToggleListener,
 * and a forgot-password link is wired to DialogCloseListener. PasswordEncryptionCheck opens the
 * dialog through openWithError inside a retry loop.
 */
package t3.utils.ai.passwords;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.gui.ImageCache;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.features.PolicyReader;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class MasterPasswordDialog extends BaseDialog2 {
    private final char nullEchoChar = '\0';

    /**
     * Mask shown while the entry is hidden; MasterToggleListener restores it after a reveal. It is
     * U+25CF on macOS and Windows and '*' elsewhere.
     */
    final char echoChar;

    protected Label messageLabel;
    protected Text passwordText;
    protected Button okButton;
    protected Label errorLabel;

    private String errorMessage;
    private char[] password;

    public MasterPasswordDialog(Shell shell) {
        super(shell);

        if (Platform2.isMac() || Platform2.isWindows())
            echoChar = '\u25CF';
        else
            echoChar = '*';
    }

    /**
     * Stores the previous failure before opening. refreshMessages shows a fixed error line
     * whenever this value is non-empty; null or empty means no error line.
     */
    public int openWithError(String errorMessage) {
        this.errorMessage = errorMessage;
        return open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(AppInfo.getName());
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control result = super.createButtonBar(parent);
        result.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return result;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        /*
            We inform the dialog of an extra control in the left section of the button bar so it knows to position it
            accordingly. Then we create the link and listener.
         */
        ((GridLayout) parent.getLayout()).numColumns++;
        Link forgot = new Link(parent, SWT.NONE);
        forgot.setText("<a>I forgot my password</a>");
        forgot.addSelectionListener(new DialogCloseListener(this));

        addSpacer(parent);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        okButton = getButton(IDialogConstants.OK_ID);
        // Starts disabled because the field is empty; the modify listener in createDialogArea
        // enables it.
        okButton.setEnabled(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        result.setLayoutData(LayoutDataBuilder.createDefault().size(450, 100).grab(true, true).build());
        result.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(10, 10).marginSize(10, 10).build());

        Label iconLabel = new Label(result, SWT.NONE);
        iconLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.CENTER, SWT.CENTER).build());
        iconLabel.setImage(getIconImage());

        messageLabel = new Label(result, SWT.WRAP);

        messageLabel.setLayoutData(LayoutDataBuilder.createDefault().indent(0, 20).grab(true, false).build());

        Composite passwordGroup = new Composite(result, SWT.NONE);
        passwordGroup.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(0, 10).build());
        passwordGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());

        Label passwordLabel = new Label(passwordGroup, SWT.NONE);
        passwordLabel.setText("Master Password:");
        passwordLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).indent(0, 10).build());

        passwordText = (Text) WidgetFactory2.textFactory.createText(passwordGroup);
        passwordText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).indent(0, 10).build());

        // The lambda reads okButton when the text changes, not when it is registered. In JFace's
        // usual order, the button bar is built after this area.
        passwordText.addModifyListener(evt -> {
            okButton.setEnabled(!passwordText.getText().isEmpty());
        });

        passwordText.addTraverseListener(tevt -> {
            // Return submits only while OK is enabled, so an empty field never closes the dialog.
            if (tevt.detail == SWT.TRAVERSE_RETURN) {
               if (okButton.isEnabled())
                   okPressed();
            }
        });

        ToolBar toggleBar = new ToolBar(passwordGroup, SWT.FLAT);
        toggleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).indent(0, 10).build());
        ToolItem toggle = new ToolItem(toggleBar, SWT.PUSH);
        toggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        toggle.addSelectionListener(new MasterToggleListener(this, toggle));

        // When policy forbids revealing passwords, the toggle is disabled and its tooltip explains
        // why.
        if (PolicyReader.isPasswordDisplayDisabled()) {
            final String message = "The option to reveal passwords has been disabled in this installation.";
            toggle.setEnabled(false);
            toggle.setEnabled(false);
            toggle.setToolTipText(message);
            toggle.setToolTipText(message);
        }

        errorLabel = new Label(result, SWT.WRAP);
        errorLabel.setLayoutData(LayoutDataBuilder.createDefault().indent(0, 10).grab(true, true).build());
        errorLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));

        return result;
    }

    /**
     * Picks the icon by feature flag and platform, and every non-Mac platform uses the windows
     * folder. Example: on a Mac with ROBO enabled the path is t3/eldanex/icons/mac/256-ce.png.
     */
    private Image getIconImage() {
        String fileName = FeatureFlags.ROBO.isEnabled() ? "/256-ce.png" : "/256.png";

        return ImageCache.getImage("t3/eldanex/icons/" + (Platform2.isMac() ? "mac" : "windows") + fileName);
    }

    protected void refreshMessages() {
        messageLabel.setText("Please enter your master password for your cryptographic key store.");

        // The text shown is fixed and does not include errorMessage itself.
        if (!Strings.isNullOrEmpty(errorMessage)) {
            errorLabel.setText("Couldn't open cryptographic key store. Incorrect password?");
        }

        // Lays out again and packs the shell so the wrapped labels get room for their new text.
        messageLabel.getParent().layout(true, true);
        getShell().pack();
    }

    @Override
    protected void okPressed() {
        if (!okButton.isEnabled()) return;

        // The text is read before super.okPressed closes the dialog and disposes the widgets.
        password = passwordText.getText().toCharArray();
        super.okPressed();
    }

    /**
     * Returns the array itself, or null if OK was never pressed. PasswordEncryptionCheck
     * overwrites it with '*' after trying to load the key store.
     */
    public char[] getPassword() {
        return password;
    }

    /** Public, so the "forgot password" link can close the dialog with its own return code. */
    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }
}
