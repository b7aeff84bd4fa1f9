/*
 * Shows an index's keys and options as two editable JSON editors, validates them and writes them
 * back to the index the dialog was opened for. The constructor copies the given index into a
 * working state, the editors are filled from that copy while the dialog area is built, and
 * saveToModel parses the editors back into it. Only when Apply passes the JSON, index-type and
 * option checks and the hidden-index check are the copy's keys and options set on the original, so
 * Cancel or a failed check leaves the original untouched. In read-only mode the editors cannot be
 * edited and the Validate and Apply buttons are disabled.
 */
package app.eldanex.gui.index.dialog;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.index.model.IndexDefinition;
import app.eldanex.gui.index.util.CollationValidator;
import app.eldanex.gui.index.util.GeoIndexValidator;
import app.eldanex.gui.index.util.IndexOptionsValidator;
import app.eldanex.gui.index.util.StorageEngineValidator;
import app.eldanex.gui.index.util.TextIndexValidator;
import app.utils.FieldValueHandler;
import app.utils.Platform2;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import app.utils.export.ExportFormat;
import t3.utils.uuid.BsonUtils;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.datefilter.ParseException2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class IndexDialog extends BaseDialog2 {
    
    /**
     * Parent shell given by the caller; validation error and parse dialogs are parented to it,
     * while the title is set on the dialog's own getShell().
     */
    private final Shell shell;
    
    /**
     * Keys editor and options editor; both are null until buildFieldsArea runs, which parseJson
     * and refreshEditors tolerate.
     */
    private ContentAssistHelper fieldsEditor;
    private ContentAssistHelper optionsEditor;
    
	/**
	 * The caller's index, changed only by a successful Apply.
	 */
	private final IndexDefinition owner;
    /**
     * Working copy that the editors are filled from and that saveToModel writes to.
     */
    private final IndexDefinition state;
    private final boolean readOnly;
    /**
     * Decides whether an options document containing a hidden key may be applied; see
     * validateHiddenSupport.
     */
    private final boolean serverSupportsHidden;
    
    /**
     * Custom button id, handled in buttonPressed before falling back to the base dialog.
     */
    protected static final int VALIDATE_BUTTON_ID = 101;
    
    /**
     * True while the dialog area is being built; saveToModel does nothing while it is set, so
     * filling the editors cannot write back to state.
     */
    private boolean building = false;
	private final ServerVersion serverInfo;
	
	public IndexDialog(Shell shell, IndexDefinition data, boolean readOnly, ServerVersion serverInfo, final boolean serverSupportsHidden) {
        super(shell);
        this.shell = shell;
        owner = data;
        // Edits go to this copy so they do not reach the caller's index before Apply succeeds.
        state = data.copy();
        this.readOnly = readOnly;
        this.serverInfo = serverInfo;
        this.serverSupportsHidden = serverSupportsHidden;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        building = true;
        
        Composite dialogComposite = (Composite) super.createDialogArea(parent);
        getShell().setText("Index JSON");
        buildFieldsArea(dialogComposite);
        building = false;
        
        return dialogComposite;
    }
    
    private void addSpacerRow(Composite buttonBox) {
        // JFace createButton grows the bar's grid by one column per button, so the spacer label
        // needs its own extra column; equal column widths are turned off so the grabbing spacer
        // can widen and push the later buttons right.
        buttonBox.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        ((GridLayout) buttonBox.getLayout()).numColumns++;
        ((GridLayout) buttonBox.getLayout()).makeColumnsEqualWidth = false;
        Label spacerLabel = new Label(buttonBox, SWT.NONE);
        spacerLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).hint(50, SWT.DEFAULT).build());
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, VALIDATE_BUTTON_ID, "Validate JSON", false).setEnabled(!readOnly);
        addSpacerRow(parent);
        
        // Windows puts the default Apply button before Cancel; other platforms put Cancel first.
        if (Platform2.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(!readOnly);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, readOnly ? "OK" : "Apply JSON", true).setEnabled(!readOnly);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case VALIDATE_BUTTON_ID:
            // Failures already show their own error dialog, so only success is reported here.
            if (validateFields(true)) {
                MessageDialogs.showInformation(getShell(), "JSON Validation", "JSON OK!");
            }
            break;
        case IDialogConstants.OK_ID:
            if (readOnly) {
                close();
            } else {
                // The && stops at the first failed check, so at most one error dialog appears.
                if (validateFields(true) && validateHiddenSupport(true)) {
                    // saveToModel refreshes state from the editors, and then only keys and options
                    // are copied onto owner.
                    saveToModel();
                    owner.setKeys(state.getKeys());
                    owner.setOptions(state.getOptions());
                    close();
                }
            }
            break;
        case IDialogConstants.CANCEL_ID:
            close();
            break;
        default:
            super.buttonPressed(buttonId);
            break;
        }
    }

    private void buildFieldsArea(Composite mainComposite) {
        Group fieldsGroup = new Group(mainComposite, SWT.NONE);
        fieldsGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        fieldsGroup.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).hint(450, 350).grab(true, true).build());
        
        Label fieldsLabel = new Label(fieldsGroup, SWT.NONE);
        fieldsLabel.setText("Fields");
        fieldsLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        
        int borderStyle = Platform2.isMac() ? SWT.NONE : SWT.BORDER;
        fieldsEditor = new ContentAssistHelper(fieldsGroup, borderStyle, LogLanguage.JAVA_JSON, 1030);
        fieldsEditor.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        fieldsEditor.setEditableInternal(!readOnly);
        
        Label optionLabel = new Label(fieldsGroup, SWT.NONE);
        optionLabel.setText("Index Options");
        optionLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        
        optionsEditor = new ContentAssistHelper(fieldsGroup, borderStyle, LogLanguage.JAVA_JSON, 1030);
        optionsEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        optionsEditor.setEditableInternal(!readOnly);
        
        // Both editors exist now, so they can be filled from state.
        refreshEditors();
    }
    
    public void saveToModel() {
        if (building)
            return;
        
        // Parse errors are not shown here; invalid or absent text is stored as an empty document,
        // so keys and options are never null after a save.
        DocumentField2 keysDim = parseJson(fieldsEditor, false);
        state.setKeys(keysDim != null ? keysDim : new DocumentField2());
        
        DocumentField2 optionsDim = parseJson(optionsEditor, false);
        state.setOptions(optionsDim != null ? optionsDim : new DocumentField2());
    }
    
    public void refreshEditors() {
        FieldValueHandler formatter = new BsonUtils();
        
        String fieldsString = null;
        // A null keys or options document leaves that editor's current text as it is rather than
        // clearing it.
        if (state.getKeys() != null)
            fieldsString = formatter.getConverterFor(ExportFormat.JSON_SIMPLE_MULTILINE).convert(state.getKeys()).text;
        
        String optionsString = null;
        if (state.getOptions() != null)
            optionsString = formatter.getConverterFor(ExportFormat.JSON_SIMPLE_MULTILINE).convert(state.getOptions()).text;
        
        // The editors may be null or disposed if this runs before the dialog area is built or
        // after it is closed.
        if (!SwtUtils.isWidgetDisposedOrNull(fieldsEditor) && fieldsString != null)
            fieldsEditor.setText(fieldsString);
        if (!SwtUtils.isWidgetDisposedOrNull(optionsEditor) && optionsString != null)
            optionsEditor.setText(optionsString);
    }
    
    public boolean validateFields(boolean showMessage) {
        // Stops at the first failure: field JSON parsing, then the index-type check against the
        // server version, then the option checks.
        DocumentField2 anObject = parseJson(fieldsEditor, showMessage);
        if (anObject == null)
            return false;
        
        // Validate keys / fields
        Optional<String> errMsg = IndexOptionsValidator.validateIndexTypes(anObject, serverInfo);
        if (errMsg.isPresent()) {
            if (showMessage) {
                String msg = errMsg.get();
                MessageDialogs.showError(shell, "Error in Fields", msg);
            }
            return false;
        }
                
        // Validate options
        return validateOptions(showMessage);
    }
	
	/**
	 * Presence of the hidden key alone triggers the error, so hidden set to false is rejected as
	 * well on a server without support.
	 */
	private boolean validateHiddenSupport(final boolean showMessage) {
		final DocumentField2 bsObj = parseJson(optionsEditor, showMessage);
		if (bsObj == null) {
			return false;
		}
		
		final DocumentField f = bsObj.getChild("hidden");
		if (null != f) {
			if (!this.serverSupportsHidden) {
				if (showMessage) {
					MessageDialogs.showError(shell, "Invalid index configuration", "Hidden indexes require a MongoDB server of version 4.4 or higher, but the connected server effective version is " + this.serverInfo.getVersionString());
				}
				return false;
			}
		}
		return true;
	}

    public boolean validateOptions(boolean showMessage) {
        // Option checks run in a fixed order, general, text, geo, collation and storage engine,
        // and return at the first failure, so only one error dialog is shown.
        DocumentField2 anObject = parseJson(optionsEditor, showMessage);
        if (anObject == null)
            return false;
        
        // Validate general options
        Optional<String> valResult = IndexOptionsValidator.validate(anObject);
        if (valResult.isPresent()) {
            if (showMessage) {
                String msg = valResult.get();
                MessageDialogs.showError(shell, "Error in Options", msg);
            }
            return false;
        }
        
        // Validate text options
        valResult = TextIndexValidator.validate(anObject);
        if (valResult.isPresent()) {
            if (showMessage) {
                String msg = valResult.get();
                MessageDialogs.showError(shell, "Error in Text Options", msg);
            }
            return false;
        }
        
        // Validate geo options
        valResult = GeoIndexValidator.validate(anObject);
        if (valResult.isPresent()) {
            if (showMessage) {
                String msg = valResult.get();
                MessageDialogs.showError(shell, "Error in Geo Options", msg);
            }
            return false;
        }
        
        // Validate collation
        DocumentField objCollation = anObject.getChild("collation");
        // Collation is passed to CollationValidator only when it is an object; a missing collation
        // skips this step.
        if (objCollation instanceof ObjectField) {
            valResult = CollationValidator.validate((ObjectField) objCollation);
            if (valResult.isPresent()) {
                if (showMessage) {
                    String msg = valResult.get();
                    MessageDialogs.showError(shell, "Error in Collation", msg);
                }
                return false;
            }
        }
        
        // Validate storage engine options
        valResult = StorageEngineValidator.validate(anObject);
        if (valResult.isPresent()) {
            if (showMessage) {
                String msg = valResult.get();
                MessageDialogs.showError(shell, "Error in Storage Engine", msg);
            }
            return false;
        }
        
        return true;
    }
    
    private DocumentField2 parseJson(ContentAssistHelper text, boolean showMessage) {
        // Returns null both for a missing or disposed editor and for invalid JSON, so callers
        // treat both as a failure.
        if (SwtUtils.isWidgetDisposedOrNull(text))
            return null;
        
        ExtendedJsonParser parser = new ExtendedJsonParser();
        
        try {
            return parser.parseSimple(text.getText(), true);
        } catch (ParseException2 e) {
            if (showMessage) {
                // Only the fields editor is called Fields; any other editor is reported as
                // Options.
                String tabName = (text == fieldsEditor) ? "Fields" : "Options";
                String msg = String.format("%s definition contains invalid JSON:%n%n%s at line %s, col %s", tabName, e.getMessage(), e.getLine(), e.getColumn());
                MessageDialogs.showInformation(shell, "JSON Validation", msg);
                // Puts an empty selection at the error offset and focuses that editor, so the
                // caret lands on the problem.
                text.selectRange(e.getOffset(), e.getOffset());
                text.setFocus();
            }
            return null;
        }
    }
}
