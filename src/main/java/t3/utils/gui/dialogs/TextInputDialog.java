/*
 * InputDialog that builds its own prompt label, text field and error label instead of the
 * inherited ones. It overrides getText, getValidator and setErrorMessage so the inherited logic
 * works with these widgets. Validation runs on every edit, and updateErrorLabel decides whether OK
 * is enabled from the message and its type. The initial text is set only after the buttons exist,
 * and the entered value is captured in buttonPressed before the dialog closes.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class TextInputDialog extends InputDialog {
    /**
     * False unless the six-argument constructor sets it, so blank input is rejected by default.
     */
    private boolean allowEmpty;
    private String prompt;
    private Text inputText;
    private CLabel errorLabel;
    private String inputValue;
    private IInputValidator inputValidator;
    private Button okButton;

    public TextInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
                           IInputValidator validator, boolean allowEmpty) {
        this(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        this.allowEmpty = allowEmpty;
    }

    public TextInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
                           IInputValidator validator) {
        // A null initial value is stored as "".
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        this.prompt = dialogMessage;
        if (initialValue == null) {
            this.inputValue = "";
        } else {
            this.inputValue = initialValue;
        }

        inputValidator = validator;
    }

    /**
     * The dialog area is built without calling super.createDialogArea, so the inherited text
     * widget is never created. The getText override supplies inputText in its place.
     */
    protected Control createDialogArea(Composite mainComp) {
        Composite top = new Composite(mainComp, SWT.NONE);
        top.setLayout(GridLayoutBuilder.create().marginSize(10, 10).spacing(0, 10).build());
        top.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        if (prompt != null) {
            Label container = new Label(top, SWT.WRAP);
            container.setText(prompt);
            // Wraps the prompt at a width hint of 300 horizontal dialog units.
            container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true)
                    .size(this.convertHorizontalDLUsToPixels(300), -1).build());
            container.setFont(mainComp.getFont());
        }

        inputText = (Text) WidgetFactory2.textFactory.createWidget(top);
        inputText.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.BEGINNING).build());
        inputText.addModifyListener(e -> validateInput());

        errorLabel = new CLabel(top, SWT.WRAP);
        errorLabel.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // The error label is given a height hint of 15.
        errorLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).size(-1, 15).alignment(SWT.FILL, SWT.BEGINNING).build());

        applyDialogFont(top);

        return top;
    }

    /**
     * Packs the label to its preferred size and adds the parent's marginWidth on both sides. With
     * a margin of 10, a 200-pixel label gives 220.
     */
    public int showErrorAndMeasure(String errorMessage) {
        errorLabel.setText(errorMessage);
        errorLabel.setImage(ValidationMessageType.ERROR.getMessageIcon());
        errorLabel.pack();
        return errorLabel.getSize().x + ((GridLayout) errorLabel.getParent().getLayout()).marginWidth * 2;
    }

    public String getValue() {
        return inputValue;
    }

    protected Text getText() {
        return inputText;
    }

    protected IInputValidator getValidator() {
        return inputValidator;
    }

    /**
     * For blank input, setErrorMessage("") counts as no message and would enable OK, so the
     * setOkEnabled(false) call after it must stay in that order. A validator that returns null
     * leaves OK enabled.
     */
    protected void validateInput() {
        if (!allowEmpty && inputText.getText().trim().isEmpty()) {
            setErrorMessage("");
            setOkEnabled(false);
        } else if (inputValidator != null) {
            String errorMessage = inputValidator.isValid(inputText.getText());
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(null);
        }
    }

    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        GridLayout layout = (GridLayout) parent.getLayout();
        // The button bar's vertical margin is moved to the bottom only.
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;

        inputText.setFocus();
        // The text is set only after OK exists. The resulting modify event runs validateInput, and
        // getButton can then find the OK button to enable or disable it.
        if (inputValue != null) {
            inputText.setText(inputValue);
            inputText.selectAll();
        }
    }

    protected Button getOkButton() {
        return okButton;
    }

    /**
     * The value is read before okPressed closes the dialog and disposes the widgets. Any other
     * button sets inputValue to null, so getValue returns null after cancel.
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            inputValue = inputText.getText();
        } else {
            inputValue = null;
        }

        if (IDialogConstants.OK_ID == buttonId)
            this.okPressed();
        else if (IDialogConstants.CANCEL_ID == buttonId)
            this.cancelPressed();
    }

    protected void setOkEnabled(boolean enabled) {
        // getButton returns null before the button bar is created, so this call is then a no-op.
        Control button = this.getButton(IDialogConstants.OK_ID);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    protected void updateErrorLabel(String message, ValidationMessageType messageType) {
        // Nothing happens before createDialogArea has run or after the label is disposed.
        if (this.errorLabel != null && !this.errorLabel.isDisposed()) {
            errorLabel.setImage(messageType.getMessageIcon());
            // A null message shows a two-line blank placeholder.
            errorLabel.setText(message == null ? " \n " : message);

            // A message that is only whitespace counts as empty, which hides the label.
            boolean hasMessage = message != null && StringConverter.removeWhiteSpaces(message).length() > 0;

            errorLabel.setEnabled(hasMessage);
            errorLabel.setVisible(hasMessage);
            errorLabel.getParent().update();

            // Enable OK when the message type allows it or there is no message
            boolean enable = messageType.isOkEnabled() || !hasMessage;
            // For example, an ERROR message disables OK when ERROR's isOkEnabled is false, and a
            // blank message always enables it.
            this.setOkEnabled(enable);
        }
    }

    /**
     * Routes all error messages to this dialog's label as the ERROR type.
     */
    public void setErrorMessage(String errorMessage) {
        updateErrorLabel(errorMessage, ValidationMessageType.ERROR);
    }

    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // The width is fixed at 400 scaled pixels, and the height comes from the inherited
        // computation.
        initialSize.x = SwtUtils.scaleX(400);
        return initialSize;
    }
}
