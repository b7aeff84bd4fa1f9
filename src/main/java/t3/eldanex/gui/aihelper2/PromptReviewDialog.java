/*
 * Shows a read-only review of prompt text: a wrapped explanation label above a group holding the
 * trimmed prompt in a scrollable, non-editable text area, plus a single Close button. Both strings
 * are fixed at construction and read only when the dialog area is built.
 */
package t3.eldanex.gui.aihelper2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.aihelper.AiHelperColors;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog displayed by the AI Helper to let users review the prompt data.
 */
public class PromptReviewDialog extends BaseDialog2
{
    private final String text;

    private final String promptText;

    private Button closeButton;

    /**
     * Creates a new prompt review dialog.
     *
     * @param parent the parent shell
     * @param text the text to display to the user
     * @param promptText the prompt text to display in the dialog
     */
    public PromptReviewDialog(Shell parent, String text, String promptText)
    {
        super(parent);
        this.text       = text;
        this.promptText = promptText;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The shell title is set while the dialog area is built, not in configureShell.
        this.getShell().setText("Review prompt data");

        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).hint(500, SWT.DEFAULT).build());

        Label textLabel = new Label(composite, SWT.WRAP);
        // The 350-pixel width hint makes the label wrap instead of widening the dialog past the
        // area's 500-pixel hint.
        textLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).hint(350, SWT.DEFAULT).grab(true, false).build());
        textLabel.setText(this.text);

        Group textView = new Group(composite, SWT.NONE);
        textView.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        textView.setLayoutData(LayoutDataBuilder.createDefault().hint(400, 200).grab(true, true).build());

        Text text = new Text(textView, SWT.WRAP | SWT.V_SCROLL);
        text.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        text.setEditable(false);
        text.setBackground(AiHelperColors.inputBackground);
        // Leading and trailing whitespace of the prompt is removed before display.
        text.setText(this.promptText.trim());

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        addSpacer(parent);
        // The only button uses the OK ID with the standard Close label and is the default button.
        this.closeButton = createButton(parent, OK, IDialogConstants.CLOSE_LABEL, true);
    }
}
