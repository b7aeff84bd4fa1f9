/*
 * Collects a pasted login code and hands it to a CodeReceiver, keeping the dialog open until the
 * submission finishes. Pressing OK trims the text, disables OK, hides any earlier error and calls
 * submitCode. On success the dialog closes. On failure OK is enabled again and a red error label
 * appears, so the user can retry.
 */
package t3.common.license.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.account.CodeReceiver;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A dialog that displays a textbox for log-in token pasting.
 */
public class LoginCodeDialog extends BaseDialog2 {

    private Text codeText = null;
    private Label errorLabel = null;

    /**
     * Receives the trimmed code. Its returned stage decides whether the dialog closes or shows the
     * error.
     */
    private final CodeReceiver loginClient;

    public LoginCodeDialog(final Shell parentShell, final CodeReceiver loginClient) {
        super(parentShell);
        this.loginClient = loginClient;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {

        Composite area = (Composite) super.createDialogArea(parent);

        area.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(5, 5).marginSize(5, 5).build());

        codeText = new Text(area, SWT.BORDER);
        // The text field has a width hint of 200 pixels and fills and grabs the remaining space.
        codeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).size(200, SWT.DEFAULT).build());

        errorLabel = new Label(area, SWT.NONE);
        errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // The label is created hidden, so later failures only toggle its visibility. It still
        // takes up its place in the grid.
        errorLabel.setVisible(false);

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            final String code = codeText.getText().trim();
            // A blank or whitespace-only code is ignored: nothing is sent and the dialog stays
            // open.
            if (code.isEmpty()) {
                return;
            }

            final Button button = getButton(IDialogConstants.OK_ID);
            // OK stays disabled while the request is pending, which stops a second submission of
            // the same code.
            button.setEnabled(false);
            errorLabel.setVisible(false);

            // The completion callback is not guaranteed to run on the SWT UI thread, so each
            // widget change is posted through SwtUtils.asyncExecOnDisplay.
            loginClient.submitCode(code).whenComplete((v, e) -> {
                if (e == null) {
                    SwtUtils.asyncExecOnDisplay(this::close);
                } else {
                    SwtUtils.asyncExecOnDisplay(() -> {
                        button.setEnabled(true);
                        errorLabel.setVisible(true);
                    });
                }
            });
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        // super.initializeBounds applies the computed size first, so the minimum captured below is
        // that size.
        super.initializeBounds();

        // keep the shell from shrinking below its initial size
        getShell().setMinimumSize(getShell().getSize());
    }
}
