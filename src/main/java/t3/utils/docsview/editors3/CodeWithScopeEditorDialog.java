/*
 * Edits a JavaScript code-with-scope value in a dialog with two tabs: one for the code text and
 * one for the scope as JSON. setValue and createDialogArea both call updateDocuments, which fills
 * the two editor documents once both the value and the documents exist, so the call order does not
 * matter. On OK the scope text is parsed into a Document, and a parse failure keeps the dialog
 * open on the Scope tab. getEditedValue then combines the current code text with that parsed
 * scope. An enabled capture controller adds a history checkbox, and open clears the controller's
 * override before each showing.
 */
package t3.utils.docsview.editors3;

import org.bson.Document;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.EncodedResult;
import app.utils.Platform2;
import app.utils.MongoUtils;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.uuid.DocumentConverter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.datefilter.ParseException2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.docsview.editors.AbstractDocumentDialog;

public class CodeWithScopeEditorDialog extends AbstractDocumentDialog {

    final CaptureFlags controller;
    private CodeWithScope codeWithScope;
    /**
     * Documents of the two editors, kept after the widgets are built so updateDocuments and
     * okPressed can read and write the text directly.
     */
    private IDocument codeDocument;
    private IDocument scopeDocument;
    /**
     * Stays null until okPressed parses the scope, so getCodeWithScope returns a real scope only
     * after OK.
     */
    private Document scopeValue = null;
    /**
     * Kept as fields so okPressed can switch to the Scope tab after a parse error.
     */
    TabFolder2 tabs;
    Composite scopeComposite;

    public CodeWithScopeEditorDialog(Shell parentShell, FieldValueHandler settings, CaptureFlags controller) {
        super(parentShell, settings);
        this.controller = controller;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Editor: Code with Scope");
    }

    @Override
    protected boolean isResizable() {
        return true;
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

        tabs = new TabFolder2(composite, true);
        tabs.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        Composite codeComposite = new Composite(tabs, SWT.NONE);
        codeComposite.setLayout(GridLayoutBuilder.create()
                                                 .columns(1)
                                                 .equalWidthColumns(false)
                                                 .build());

        // The height hint is about ten editor lines, and macOS gets no native border.
        ContentAssistHelper codeEditor = new ContentAssistHelper(codeComposite, Platform2.isMac() ? SWT.NONE : SWT.BORDER,
                                LogLanguage.JAVA_JSON, 6);
        codeEditor.setLayoutData(LayoutDataBuilder.create()
                                                  .alignment(SWT.FILL, SWT.FILL)
                                                  .grab(true, true)
                                                  .hint(450, SwtUtils.unscaleY(codeEditor.getLineHeight2() * 10))
                                                  .build());

        codeDocument = codeEditor.getDocument();
        tabs.addTab("Code", codeComposite);

        scopeComposite = new Composite(tabs, SWT.NONE);
        scopeComposite.setLayout(GridLayoutBuilder.create()
                                                  .columns(1)
                                                  .equalWidthColumns(false)
                                                  .build());

        ContentAssistHelper scopeEditor = new ContentAssistHelper(scopeComposite, Platform2.isMac() ? SWT.NONE : SWT.BORDER,
                                LogLanguage.JAVA_JSON, 6);
        scopeEditor.setLayoutData(LayoutDataBuilder.create()
                                                   .alignment(SWT.FILL, SWT.FILL)
                                                   .grab(true, true)
                                                   .hint(450, SwtUtils.unscaleY(scopeEditor.getLineHeight2() * 10))
                                                   .build());

        scopeDocument = scopeEditor.getDocument();
        tabs.addTab("Scope", scopeComposite);

        updateDocuments();

        // The history option is added to parent, below the tab folder. The checkbox is enabled
        // only when the read-only, verbose and sorted flags all hold, and it starts ticked
        // according to the sorted flag.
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
            collectionHistoryToggle.setEnabled(controller.getReadOnly()
                                              && controller.getVerbose()
                                              && controller.getSorted());
            collectionHistoryToggle.setSelection(controller.getSorted());
            collectionHistoryToggle.addSelectionListener(new DialogHistoryListener(this, collectionHistoryToggle));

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

        return composite;
    }

    @Override
    public int open() {
        // Clears any override left from an earlier use before the dialog is shown.
        if (controller != null) {
            controller.clearOverride();
        }
        return super.open();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setValue(Object value) {
		// A null value is ignored, so the editors stay empty unless a value was set earlier.
		if (null == value) {
			return;
		}
        codeWithScope = (CodeWithScope) value;
        updateDocuments();
    }

    private void updateDocuments() {
        // The documents exist only after createDialogArea, and the value only after setValue;
        // whichever of the two runs last fills the editors.
        if (null != codeDocument && null != scopeDocument && null != codeWithScope) {
            CodeWithScope cws = codeWithScope;
            codeDocument.set(cws.getCode());
            Document scope = MongoUtils.nonNullDocument(cws.getScope());
            // The scope is encoded with the settings' default converter, so it appears as JSON
            // text that the parser in okPressed can read back.
            EncodedResult encoded = settings.getDefaultConverter().convert(scope);
            scopeDocument.set(encoded.text);
        }
    }

    /**
     * Builds a new CodeWithScope from the code editor's current text and the scope parsed in
     * okPressed. It is meant to be read after OK, because scopeValue is null before that.
     */
    public CodeWithScope getCodeWithScope() {
        return new CodeWithScope(codeDocument.get(), scopeValue);
    }

    @Override
    protected void okPressed() {
        try {
            // Empty scope text gives an empty Document, while any other text, whitespace included,
            // goes through the parser. The code text is taken as typed, with no check.
            if (scopeDocument.get().length() > 0) {
                scopeValue = DocumentConverter.toDocument(new ExtendedJsonParser().parseSimple(scopeDocument.get(), false));

            }
            else {
                scopeValue = new Document();
            }
        } catch (ParseException2 ex) {
            MessageDialogs.showError(getShell(), "Error",
                String.format("The provided Scope seems not to be a valid JSON document.%n%nPlease update the content of the Scope"), ex);
            // Shows the Scope tab and returns without calling super, so the dialog stays open for
            // correction.
            tabs.selectControl(scopeComposite);
            return;
        }
        super.okPressed();
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The size computed for the first layout becomes the minimum, so resizing can only make
        // the dialog larger.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getEditedValue() {
    	return getCodeWithScope();
    }

}
