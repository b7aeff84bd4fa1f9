/*
 * Dialog for editing a collection's validator document together with its validation level and
 * validation action. The dialog area stacks a database info bar above a row of two combos, a
 * wrapping hint label and a JSON editor. afterCreate then loads any ValidationSettings passed
 * through setOptions into those widgets. The Validate JSON button and Save both run the editor
 * text through parseValidator, which reports parse errors itself. Save closes the dialog only
 * after validateInput has built fresh ValidationSettings, which callers read back with
 * getCollectionOptions. setCollectionName has to be called before the widgets are built, and
 * setOptions before they are loaded.
 */
package t3.eldanex.gui.collections;

import java.util.Optional;

import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.MongoUtils;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.uuid.DocumentConverter;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryPanel extends BaseDialog2
{
    protected final Connection3 connection;
    protected final String databaseName;

    protected Label validationHint = null;
    /**
     * Read only when the details panel is built, so a name set after that never reaches the info
     * bar.
     */
    protected String collectionName = "";
    /**
     * Input from setOptions, replaced by a new object when Save validates; null means there is
     * nothing to load, so the editor and combos keep their defaults.
     */
    protected ValidationSettings options = null;

    private ContentAssistHelper validatorEditor;

    protected DatabaseInfoBar detailsPanel;

    private Combo levelCombo;
    private Combo actionCombo;

    public QueryPanel(Shell shell, Connection3 connection, String databaseName) {

        super(shell);

        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText("Edit Validator");
    }

    /**
     * Builds the one-column container and the info bar; createDialogArea adds the validation
     * controls after this returns, so the info bar always sits above them.
     */
    protected Composite createContentArea(Composite parent) {

        Composite container = (Composite)super.createDialogArea(parent);

        container.setLayoutData(LayoutDataBuilder.fillDefaults().hint(600, 300).grab(true, true).build());

        container.setLayout(GridLayoutBuilder.swtDefaults()
            .columns(1)
            .equalWidthColumns(false)
            .marginSize(10, 10)
            .spacing(10, 10)
            .build());

        createDetailsPanel(container);

        SwtUtils.applyDialogFont(container);

        return container;
    }

    protected void createDetailsPanel(Composite parent) {

        detailsPanel = DatabaseInfoBar.create(
            parent, connection, databaseName, collectionName, NodeKind.COLLECTION, Optional.empty());

        detailsPanel.applyConnection(connection, 25);
        detailsPanel.setQualifiedText(databaseName, 25);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = createContentArea(parent);

        createValidationControls(container).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // The editor exists only once createValidationControls has run, so focusing it has to
        // follow that call.
        validatorEditor.setFocus();

        return container;
    }

    @Override
    protected Control createButtonBar(Composite parent) {

        Control buttonBar = super.createButtonBar(parent);
        buttonBar.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(true, false).build());

        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // This constant is passed as the JFace defaultButton flag, so only Save becomes the
        // default button; whether a press closes the dialog is decided in buttonPressed, not here.
        final boolean WILL_CLOSE = false;

        createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", WILL_CLOSE);

        addSpacer(parent);

        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, WILL_CLOSE);
    }

    @Override
    protected void buttonPressed(int buttonId) {

        // The && chain parses only for the Validate JSON button; a failed parse has already shown
        // its own message and returned null, so only success needs a dialog here.
        if(buttonId == IDialogConstants.DETAILS_ID && validatorEditor != null &&
            parseValidator() != null) {

            MessageDialogs.showInformation(getShell(), "JSON Validation", "Validator document contains valid JSON");
        }

        // The JFace base handler maps OK to okPressed and Cancel to cancelPressed and ignores
        // DETAILS_ID, so validating never closes the dialog.
        super.buttonPressed(buttonId);
    }

    protected Composite createValidationControls(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);

        container.setLayout(GridLayoutBuilder.fillDefaults().columns(1).build());

        // Four-column row holding, in order, a label, the level combo, a label and the action
        // combo.
        Composite options = new Composite(container, SWT.NONE);

        options.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        options.setLayout(GridLayoutBuilder.fillDefaults().columns(4).build());

        new Label(options, SWT.NONE).setText("Validation Level:");

        levelCombo = (Combo)WidgetFactory2.comboFactory.createWidget(options);

        levelCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        levelCombo.setItems(ValidationChoices.LEVELS);
        // Selects the second entry of ValidationChoices.LEVELS at first; afterCreate may
        // replace it from the loaded options.
        levelCombo.select(1);

        new Label(options, SWT.NONE).setText("Validation Action:");

        actionCombo = (Combo)WidgetFactory2.comboFactory.createWidget(options);

        actionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        actionCombo.setItems(ValidationChoices.ACTIONS);
        // The first action entry is the initial choice, which afterCreate may also replace.
        actionCombo.select(0);

        validationHint = new Label(container, SWT.WRAP);
        validationHint.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        // Borderless on Mac and bordered elsewhere; the editor starts with an empty JSON object,
        // so an untouched validator still parses.
        validatorEditor = new ContentAssistHelper(container, Platform2.isMac() ? SWT.NONE : SWT.BORDER, t3.utils.editor.LogLanguage.JAVA_JSON, 1030);

        validatorEditor.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
        validatorEditor.setText("{\n}");

        return container;
    }

    @Override
    protected void afterCreate() {

        if(validationHint != null) {
            validationHint.setText("Enter the validator document for this collection:");
        }

        if(validatorEditor != null) {

            // A stored validator is shown as indented JSON; without one the editor is reset to the
            // empty object.
            if(options != null && options.validator != null)
                validatorEditor.setText(options.validator.toJson(JsonWriterSettings.builder().indent(true).build()));
            else
                validatorEditor.setText("{\n}");
        }

        if(levelCombo != null && options != null) {

            // Only a level equal to one of the LEVELS entries is applied, so a null or unlisted
            // level leaves the combo on the entry selected when it was built.
            for(int scan = 0; scan < ValidationChoices.LEVELS.length; ++scan) {

                if(ValidationChoices.LEVELS[scan].equals(options.validationLevel))
                    levelCombo.setText(options.validationLevel);
            }
        }

        if(actionCombo != null && options != null) {

            // Same rule for the action: an unlisted value keeps the first ACTIONS entry.
            for(int scan = 0; scan < ValidationChoices.ACTIONS.length; ++scan) {

                if(ValidationChoices.ACTIONS[scan].equals(options.validationAction))
                    actionCombo.setText(options.validationAction);
            }
        }
    }

    /**
     * Returns false only when the editor text fails to parse, which keeps the dialog open; with no
     * editor it returns true and leaves options as they were.
     */
    protected boolean validateInput() {

        if(validatorEditor != null) {

            DocumentField2 validator = parseValidator();

            if(validator == null)
                return false;

            // A fresh object is built instead of editing the one from setOptions, so the caller's
            // instance stays untouched and the new one's error stays null. Level and action are
            // taken from the combos' current text as is.
            options = new ValidationSettings();
            options.validator = MongoUtils.toBsonDocument(DocumentConverter.toDocument(validator));
            options.validationLevel = levelCombo.getText();;
            options.validationAction = actionCombo.getText();;
        }

        return true;
    }

    /**
     * Returns the parsed document, or null after telling the user where parsing failed; exceptions
     * other than ParseException2 propagate to the caller.
     */
    private DocumentField2 parseValidator() {

        try {
            return new t3.utils.extjson.ExtendedJsonParser().parseSimple(validatorEditor.getText(), false);
        }
        catch(ParseException2 error) {

            MessageDialogs.showInformation(getShell(), "JSON Validation",
                "Validator contains invalid JSON:\n\n" + error.getMessage() + " at line " + error.getLine() + ", col " + error.getColumn());

            // Moves selection and focus to the reported error offset so the user can correct the
            // text in place.
            selectValidatorError(error.getOffset(), error.getOffset());
        }

        return null;
    }

    protected void selectValidatorError(int position, int length) {

        validatorEditor.selectRange(position, length);
        validatorEditor.setFocus();
    }

    @Override
    protected void okPressed() {

        // A failed parse returns before super.okPressed runs, so the dialog stays open with the
        // editor focused at the error.
        if(! validateInput())
            return;

        super.okPressed();
    }

    public void setCollectionName(String aName) { collectionName = aName; }
    public void setOptions(ValidationSettings newSettings) { options = newSettings; }

    /**
     * Before Save this returns whatever setOptions supplied; after a successful Save it returns
     * the settings built by validateInput.
     */
    public ValidationSettings getCollectionOptions() { return options; }
}
