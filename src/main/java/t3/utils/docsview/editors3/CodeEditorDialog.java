/*
 * Modal dialog that edits the source text of a BSON Code value in a JSON-aware text editor and
 * returns a new Code built from that text. Both setValue and createDialogArea copy the value into
 * the editor once the two exist, so the value may be set before or after the widgets are built.
 * When capture flags are given and enabled, a checkbox feeds the flags' override, which open
 * resets first.
 */
package t3.utils.docsview.editors3;

import org.bson.types.Code;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import t3.utils.docsview.editors.AbstractDocumentDialog;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog used to edit Code values.
 */
public class CodeEditorDialog extends AbstractDocumentDialog {
	final CaptureFlags host;
	private ContentAssistHelper textEditor;

	/**
	 * Held as Object but cast to Code whenever shown, so any non-null value passed to setValue
	 * must be a Code.
	 */
	private Object value;

	public CodeEditorDialog(Shell parentShell, FieldValueHandler settings, CaptureFlags host) {
		super(parentShell, settings);
		this.host = host;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Configure the dialog shell before it is displayed.
	 * @see org.eclipse.jface.window.Window#configureShell(Shell) org.eclipse.swt.widgets.Shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Editor: Code");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(
        	GridLayoutBuilder.create()
        		.columns(1)
        		.equalWidthColumns(false)
        		.spacing(10, 10)
        		.marginSize(10, 10)
        		.build());

        // No border on macOS, a border elsewhere.
        textEditor = new ContentAssistHelper(composite, Platform2.isMac() ? SWT.NONE : SWT.BORDER, LogLanguage.JAVA_JSON, 6);
        // The editor asks for 450 wide and ten lines tall, using the line height after unscaleY.
        textEditor.setLayoutData(
    		LayoutDataBuilder.create()
    			.alignment(SWT.FILL, SWT.FILL)
    			.grab(true, true)
    			.size(450, SwtUtils.unscaleY(textEditor.getLineHeight2()) * 10)
    			.build());

		// Fills the editor when setValue ran before the widgets were created.
		updateTextFromValue();

        if (host != null && host.getEnabled()) {
			// Create an option to allow the results of this operation to
			// be included in the collection history.
			Composite itemArea = new Composite(parent, SWT.NONE);
			itemArea.setLayout(
	    		GridLayoutBuilder.create()
	    			.columns(1)
					.equalWidthColumns(false)
					.spacing(10, 10)
					.marginSize(10, 10)
					.build());
			
			Button button = new Button(itemArea, SWT.CHECK);
			button.setLayoutData(
				LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			button.setText("Add documents updated through this operation to Collection History.");
			// The checkbox is usable only when the read-only, verbose and sorted flags are all
			// set; its initial tick follows the sorted flag alone.
			button.setEnabled(host.getReadOnly() && host.getVerbose() && host.getSorted());
			button.setSelection(host.getSorted());
			// Each toggle writes the checkbox state into the flags' override.
			button.addSelectionListener(new CodeEditorHistoryListener(this, button));
			
			Text t = new Text(itemArea, SWT.WRAP);
			t.setLayoutData(
				LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.build());
			t.setBackground(parent.getBackground()); // Make the text field look like a label
			t.setText("This may increase the time necessary to complete this operation.");
			t.setEnabled(host.getReadOnly() && host.getVerbose() && host.getSorted());
		}

        return composite;
	}

    /**
     * Override open() to make sure the override helper flag is cleared
     * before the dialog is opened.
     */
    @Override
    public int open() {
		// Clears any override left by an earlier use of the same flags before this dialog runs.
		if (host != null)
			host.clearOverride();
	    return super.open();
    }

    @Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

    /**
     * @see t3.utils.docsview.editors.AbstractDocumentDialog#setValue(java.lang.Object)
     */
	@Override
	public void setValue(Object value) {
		// A null value is ignored, keeping any value set before.
		if (null == value)
			return;
		this.value = value;
		updateTextFromValue();
		
	}

	private void updateTextFromValue() {
		if (textEditor != null && value != null)
			textEditor.setText(((Code) value).getCode());
	}

    /**
     * Built fresh from the editor text on each call, so it reflects the current text rather than
     * the value passed to setValue.
     */
    public Code getCodeValue() {
    	return new Code(textEditor.getText());
    }

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The first computed size becomes the minimum, so the dialog can be enlarged but not
		// shrunk below it.
		getShell().setMinimumSize(getShell().getSize());
	}

	@Override
	public Object getEditedValue() {
       return getCodeValue();
	}
}
