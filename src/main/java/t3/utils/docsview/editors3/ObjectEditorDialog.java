/*
 * Modal dialog that edits a BSON Document as extended JSON text. setValue converts the Document
 * into a field tree, createDialogArea renders that tree as JSON in the editor, and OK parses the
 * text into a new tree that getDocument turns back into a Document. Parsing goes through
 * validateJson, shared by the Validate button, the Format button and OK; it leaves its result in
 * parsedDocument for okPressed. Invalid text keeps the dialog open and puts the caret at the
 * error.
 */
package t3.utils.docsview.editors3;

import java.util.List;

import org.bson.Document;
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
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.datefilter.ParseException2;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog used to edit document (Object) values as JSON.
 */
public class ObjectEditorDialog extends AbstractDocumentDialog {
	final CaptureFlags host;
	/**
	 * Only copied into the editor in createDialogArea, so setValue must run before the dialog is
	 * opened for the text to appear.
	 */
	ObjectField document;

	ContentAssistHelper jsonEditor;
	/**
	 * Custom button ids, 100 and 101, routed by buttonPressed; unmatched ids go to the base
	 * dialog's handling.
	 */
	protected final static int FORMAT_BUTTON_ID = 100;
	private final static int VALIDATE_BUTTON_ID = FORMAT_BUTTON_ID + 1;
	
	/**
	 * Result of the latest successful parse; okPressed reads it right after validateJson returns
	 * true.
	 */
	private DocumentField2 parsedDocument;

	public ObjectEditorDialog(Shell parentShell, FieldValueHandler settings, CaptureFlags host) {
		super(parentShell, settings);
		this.host = host;
	}

	/**
	 * Configure the dialog shell before it is displayed.
	 * @see org.eclipse.jface.window.Window#configureShell(Shell) org.eclipse.swt.widgets.Shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Editor: Object");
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

        jsonEditor = new ContentAssistHelper(composite, Platform2.isMac() ? SWT.NONE : SWT.BORDER,
        		LogLanguage.JAVA_JSON, 1030);
        jsonEditor.setLayoutData(LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.FILL)
    			.grab(true, true)
    			.size(450, SwtUtils.unscaleY(jsonEditor.getLineHeight2()) * 10)
    			.build());

		updateTextFromDocument();

        if (host != null && host.getEnabled()) {
			// Create an option to allow the results of this operation to
			// be included in the collection history.
			Composite itemArea = new Composite(parent, SWT.NONE);
			itemArea.setLayout(GridLayoutBuilder.create()
	    			.columns(1)
					.equalWidthColumns(false)
					.spacing(10, 10)
					.marginSize(10, 10)
					.build());

			Button button = new Button(itemArea, SWT.CHECK);
			button.setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			button.setText("Add documents updated through this operation to Collection History.");
			// Enabled only when read-only, verbose and sorted are all set; the tick starts from
			// the sorted flag.
			button.setEnabled(host.getReadOnly() && host.getVerbose() && host.getSorted());
			button.setSelection(host.getSorted());
			button.addSelectionListener(new ObjectHistoryListener(this, button));
			
			Text t = new Text(itemArea, SWT.WRAP);
			t.setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			t.setEditable(false);
			t.setBackground(parent.getBackground()); // Make the text field look like a label
			t.setText("This may increase the time necessary to complete this operation.");
			t.setEnabled(host.getReadOnly() && host.getVerbose() && host.getSorted());
		}

        return composite;
	}

	/** Override open() to make sure the override helper flag is cleared
	 * before the dialog is opened.
	 */
	@Override
	public int open() {
		// Resets any override left over from an earlier dialog using the same flags.
		if (host != null)
			host.clearOverride();
		return super.open();
	}

	private void updateTextFromDocument() {
		// Writes only the field values of the document as text, through the default converter.
		if (jsonEditor != null && document != null)
			jsonEditor.setText(new BsonUtils().getDefaultConverter().convertWith(document, OutputMode.FIELD_VALUE_ONLY).text);
	}

	private void formatJson() {
		// Formatting runs only on text that parses; otherwise validateJson has already reported
		// the error.
		if (!validateJson(jsonEditor.getText()))
			return;
		jsonEditor.formatCode();
	}

	private boolean validateJson(String jsonString) {
		boolean retval = true;
		try {
			// A failed parse leaves parsedDocument at its previous value.
			parsedDocument = new ExtendedJsonParser().parseSimple(jsonString, true);
		} catch (ParseException2 e) {
			MessageDialogs.showInformation(getShell(), "JSON Validation",
					e.getMessage() + " at line " + e.getLine() + 
					", col " + e.getColumn());
			// An empty selection at the error offset plus focus puts the caret where parsing
			// failed.
			jsonEditor.selectRange(e.getOffset(), e.getOffset());
			jsonEditor.getViewer().getTextWidget().setFocus();
			retval = false;
		}
		return retval;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public void setValue(Object value) {
		// The value must be a Document or the cast throws; its fields become the tree the editor
		// shows.
		this.document = DocumentConverter.toContainerField((Document) value);
	}

	public Document getDocument() {
		return DocumentConverter.toDocument(document);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
		createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == VALIDATE_BUTTON_ID) {
			if (validateJson(jsonEditor.getText()))
				MessageDialogs.showInformation(getShell(), "JSON Validation", "The text contains valid JSON.");
		}
		else if (buttonId == FORMAT_BUTTON_ID) {
			formatJson();
		}
		else {
			// OK and Cancel arrive here, so OK reaches okPressed through the base handling.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		// Invalid text shows the error and returns without closing, so the old document stays.
		if (validateJson(jsonEditor.getText())) {
			// Parsed top-level fields are added to a fresh root with an empty name, so the old
			// document is replaced only once parsing succeeds.
			ObjectField newDocument = new ObjectField("");
			for (DocumentField field: (List<DocumentField>) parsedDocument.getChildren()) {
				newDocument.addChild(field);
			}
			document = newDocument;
			super.okPressed();
		}
	}

	@Override
	public Object getEditedValue() {
		// Before OK this is the value given to setValue, converted back; after OK it is the parsed
		// text.
		return getDocument();
	}

}
