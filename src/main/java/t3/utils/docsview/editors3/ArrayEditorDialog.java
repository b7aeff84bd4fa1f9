/*
 * Lets the user edit an array value as extended JSON text in a resizable dialog. setValue converts
 * the incoming list into an ArrayField, and createDialogArea renders that field into the editor.
 * On OK the text is parsed and stored back into arrayValue, and getEditedValue later reads it out
 * as a list. Validate and Format act in place without closing the dialog. When the capture
 * controller is enabled, a checkbox below the editor writes an override into that controller, and
 * open clears the override before each showing.
 */
package t3.utils.docsview.editors3;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.OutputMode;
import app.utils.Platform2;
import t3.utils.datefilter.ParseException2;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ArrayEditorDialog extends AbstractDocumentDialog {

    /**
     * Shared with ArrayHistoryToggleListener, which writes the checkbox state into it as an
     * override. Its flags also decide whether the history option is shown and whether it is
     * enabled.
     */
    final CaptureFlags controller;
    /**
     * The value being edited. setValue sets it, a successful OK replaces it with the parsed array,
     * and toArrayList turns it back into a list.
     */
    ArrayField arrayValue;

    private ContentAssistHelper jsonEditor;
    /**
     * Result of the last parse done by isValidArray, kept so okPressed can take the array from it
     * without parsing again.
     */
    private DocumentField2 parsedResult;

    /**
     * Ids for the two extra buttons; buttonPressed uses them to tell these buttons apart from the
     * standard OK and Cancel ids.
     */
    protected static final int FORMAT_BUTTON_ID = 100;
    private static final int VALIDATE_BUTTON_ID = FORMAT_BUTTON_ID + 1;

    public ArrayEditorDialog(Shell parentShell, FieldValueHandler settings, CaptureFlags controller) {
        super(parentShell, settings);
        this.controller = controller;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Array");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create()
                                             .columns(1)
                                             .equalWidthColumns(false)
                                             .spacing(10, 10)
                                             .marginSize(10, 10)
                                             .build());

        // macOS gets no native border. The height hint is about ten editor lines, using the
        // unscaled line height.
        jsonEditor = new ContentAssistHelper(composite, Platform2.isMac() ? SWT.NONE : SWT.BORDER,
                                LogLanguage.JAVA_JSON, 1030);
        jsonEditor.setLayoutData(LayoutDataBuilder.create()
                                                  .alignment(SWT.FILL, SWT.FILL)
                                                  .grab(true, true)
                                                  .hint(450, SwtUtils.unscaleY(jsonEditor.getLineHeight2()) * 10)
                                                  .build());

        // The editor text is filled only here, and setValue does not refresh it, so setValue must
        // be called before the dialog opens.
        updateEditorText();

        // The history option gets its own composite added to parent rather than composite, so it
        // sits below the editor area.
        if (controller.getEnabled()) {
            Composite composite1 = new Composite(parent, SWT.NONE);
            composite1.setLayout(GridLayoutBuilder.create()
                                                  .columns(1)
                                                  .equalWidthColumns(false)
                                                  .spacing(10, 10)
                                                  .marginSize(10, 10)
                                                  .build());
            Button collectionHistoryToggle = new Button(composite1, SWT.CHECK);
            collectionHistoryToggle.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                                                                           .grab(true, false)
                                                                           .build());
            collectionHistoryToggle.setText("Add documents updated through this operation to Collection History.");
            // The checkbox and the warning are enabled only when the read-only, verbose and sorted
            // flags are all true. The initial tick follows the sorted flag alone, so the box can
            // show as ticked yet disabled.
            collectionHistoryToggle.setEnabled(controller.getReadOnly()
                                              && controller.getVerbose()
                                              && controller.getSorted());
            collectionHistoryToggle.setSelection(controller.getSorted());
            collectionHistoryToggle.addSelectionListener(new ArrayHistoryToggleListener(this, collectionHistoryToggle));

            Text warningText = new Text(composite1, SWT.WRAP);
            warningText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                                                               .grab(true, false)
                                                               .build());
            warningText.setEditable(false);
            warningText.setBackground(parent.getBackground());
            warningText.setText("This may increase the time necessary to complete this operation.");
            warningText.setEnabled(controller.getReadOnly()
                                  && controller.getVerbose()
                                  && controller.getSorted());
        }

        return  composite;
    }

    @Override
    public int open() {
        // Clears any override left by an earlier use, so each showing starts from the controller's
        // own flags.
        if (controller != null) {
            controller.clearOverride();
        }
        return super.open();
    }

    private void updateEditorText() {
        if (null != jsonEditor && null != arrayValue) {
            // The default converter runs in field-value-only mode, so the editor shows just the
            // array literal, such as [1, "a"], without a field name.
            jsonEditor.setText(new BsonUtils().getDefaultConverter().convertWith(arrayValue, OutputMode.FIELD_VALUE_ONLY).text);
        }
    }

    /**
     * Checks the text in two stages and shows a message on each failure: a cheap bracket test on
     * the trimmed text, then a full parse. On success, parsedResult holds the parsed wrapper
     * document.
     */
    private boolean isValidArray(String input) {
        String trimmedInput = input.trim();
        // Example: "  [1, 2]  " passes this test, while "{a: 1}" or "1, 2" fail here before any
        // parsing.
        if (!trimmedInput.startsWith("[") || !trimmedInput.endsWith("]")) {
            MessageDialogs.showInformation(getShell(), "JSON Validation", "Input is not an array");
            return false;
        }

        try {
            // Wrap the array in a document so it can be parsed as a field value
            String wrappedInput = "{ \"array\" : " + input + " }";
            // The untrimmed input is what gets wrapped and parsed; the resulting document stays in
            // parsedResult for okPressed.
            parsedResult = new ExtendedJsonParser().parseSimple(wrappedInput, true);
            // Matching brackets alone do not prove the value is an array, so the parsed type of
            // the "array" child is checked as well.
            if (!(parsedResult.getChild("array") instanceof ArrayField)) {
                MessageDialogs.showInformation(getShell(), "JSON Validation", "The text contains valid JSON array.");
                return false;
            }
            return true;
        } catch (ParseException2 ex) {
            MessageDialogs.showInformation(getShell(),
                    "JSON Validation",
                    ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
            // Puts the caret at the offset reported by the parser and focuses the editor, so the
            // user lands near the error.
            jsonEditor.selectRange(ex.getOffset(), ex.getOffset());
            jsonEditor.getViewer().getTextWidget().setFocus();
            return false;
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setValue(Object value) {
        // The incoming value must be an ArrayList; it is converted once here into the document
        // model the editor works on.
        arrayValue = DocumentConverter.fromList((ArrayList<?>) value);
    }

    public ArrayList toArrayList() {
        // Builds a new ArrayList on each call, so every caller gets its own list object.
        return new ArrayList<Object>(DocumentConverter.toList(arrayValue));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create Validate, Format JSON, OK and Cancel buttons
        createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
        createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
            true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

	@Override
	protected void buttonPressed(int buttonId) {
		// Validate and Format keep the dialog open. Every other id, including OK and Cancel, goes
		// to the JFace handler, which calls okPressed or cancelPressed.
		if (buttonId == VALIDATE_BUTTON_ID) {
			if (isValidArray(jsonEditor.getText())) {
				MessageDialogs.showInformation(getShell(), "JSON Validation", "The text contains valid JSON array.");
			}
		} else if (buttonId == FORMAT_BUTTON_ID) {
			jsonEditor.formatCode();
		} else {
			super.buttonPressed(buttonId);
		}
	}

    @Override
    protected void okPressed() {
        // On failure, validation has already shown its own message, so nothing more is done and
        // the dialog stays open.
        if (isValidArray(jsonEditor.getText())) {
            if (!(parsedResult.getChild("array") instanceof ArrayField)) {
                MessageDialogs.showInformation(getShell(), "JSON Validation", "The text does not contain a valid JSON array.");
            } else {
                // arrayValue changes only after a successful parse, so a cancelled or failed edit
                // leaves the original value for getEditedValue.
                arrayValue = (ArrayField) parsedResult.getChild("array");
                super.okPressed();
            }
        }
    }

    @Override
    public Object getEditedValue() {
        return toArrayList();
    }

}
