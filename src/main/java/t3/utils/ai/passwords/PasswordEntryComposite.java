/*
 * Panel with a prompt, a new-password field and a confirmation field, each followed by a toolbar
 * toggle that reveals or masks it. Rows form a three-column grid of label, text and toggle. The
 * fields and the platform echo char are reached from outside: NewPasswordDialog watches both
 * texts, and ConfirmToggleListener flips the confirm field. A reveal policy can disable both
 * toggles, and setEnabled keeps them disabled while it applies.
 */
package t3.utils.ai.passwords;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.features.PolicyReader;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class PasswordEntryComposite extends Composite {
    private final char nullEchoChar = '\0';

    /**
     * Mask used when a field is hidden again: U+25CF on macOS and Windows, '*' elsewhere.
     */
    final char echoChar;

    public final Text newPassword;
    public final Text confirmPassword;
    protected final ToolItem newToggle;
    protected final ToolItem confirmToggle;

    public PasswordEntryComposite(Composite parent) {
        super(parent, SWT.NONE);

        if (Platform2.isMac() || Platform2.isWindows())
            echoChar = '\u25CF';
        else
            echoChar = '*';

        setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());

        // A read-only StyledText with the panel's background serves as a label. The prompt spans
        // all three columns.
        StyledText prompt = new StyledText(this, SWT.NONE);
        prompt.setEditable(false);
        prompt.setBackground(getBackground());
        prompt.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(3, 1).build());
        prompt.setText("If you would like to continue, please enter your new master password, then press Reset to confirm the changes:");

        StyledText newPasswordLabel = new StyledText(this, SWT.NONE);
        newPasswordLabel.setEditable(false);
        newPasswordLabel.setBackground(getBackground());
        newPasswordLabel.setText("Enter Master Password:");
        // Only the first field row gets the 10-pixel top indent, which separates it from the
        // prompt.
        newPasswordLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).indent(0, 10).build());

        newPassword = (Text) WidgetFactory2.textFactory.createText(this);
        newPassword.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).indent(0, 10).build());

        ToolBar newToggleBar = new ToolBar(this, SWT.FLAT);
        newToggleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).indent(0, 10).build());
        newToggle = new ToolItem(newToggleBar, SWT.PUSH);
        newToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        // Each toggle has its own listener, constructed with this panel. The confirm listener
        // reads confirmPassword, echoChar and confirmToggle from it.
        newToggle.addSelectionListener(new EchoToggleListener(this));

        StyledText confirmPasswordLabel = new StyledText(this, SWT.NONE);
        confirmPasswordLabel.setEditable(false);
        confirmPasswordLabel.setBackground(getBackground());
        confirmPasswordLabel.setText("Confirm Master Password:");
        confirmPasswordLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(false, false).build());

        confirmPassword = (Text) WidgetFactory2.textFactory.createText(this);
        confirmPassword.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).grab(true, false).build());
        ToolBar confirmToggleBar = new ToolBar(this, SWT.FLAT);
        confirmToggleBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        confirmToggle = new ToolItem(confirmToggleBar, SWT.PUSH);
        confirmToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        confirmToggle.addSelectionListener(new ConfirmToggleListener(this));

        // Under the policy, both toggles start disabled with a tooltip that explains why.
        if (PolicyReader.isPasswordDisplayDisabled()) {
            final String message = "The option to reveal passwords has been disabled in this installation.";
            newToggle.setEnabled(false);
            confirmToggle.setEnabled(false);
            newToggle.setToolTipText(message);
            confirmToggle.setToolTipText(message);
        }

        // Tab from the new field is cancelled with doit = false, and focus moves directly to the
        // confirm field. This skips the toggle toolbar that comes next in child order.
        newPassword.addTraverseListener((evt) -> {
            if (evt.detail == SWT.TRAVERSE_TAB_NEXT) {
                evt.doit = false;
                confirmPassword.setFocus();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables the texts, and the toggles too unless the reveal policy is on. As a
        // result, enabling the panel never re-enables a toggle that the policy turned off.
        newPassword.setEnabled(enabled);
        confirmPassword.setEnabled(enabled);
        if (!PolicyReader.isPasswordDisplayDisabled()) {
            newToggle.setEnabled(enabled);
            confirmToggle.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        // Focus goes to the new-password field, the first one to fill in.
        return newPassword.setFocus();
    }
}
