/*
 * Shared base for the field dialogs: builds a two-column form whose first row shows the parent
 * path, and offers builders that subclasses call for the name, type, value and scope rows. The
 * value editor is created by CellEditorFactory for the type picked in the type combo and is
 * rebuilt by rebuildValueEditor. defaultValueFor seeds the editor by converting the previous type
 * and value, or else by creating a fresh value. Scope choices live in scopeOptions, whose order
 * matches the scope combo items. On OK, readInputs copies the name, scope, type and value into
 * fields read through the getters, and an all-documents scope needs an extra confirmation.
 */
package t3.utils.docsview.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.CollectionStats;
import app.utils.FieldValueHandler;
import app.utils.docsview.SearchScope;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import app.utils.document.FieldType;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public abstract class FieldDialogBase extends BaseDialog2 {

    /**
     * Flag indicating that edit window was closed from the "OK" button, and the value was validated.
     */
    protected boolean valueValidated = false;

    /**
     * Edit source for new value
     */
    protected FieldValueHandler valueSource;

    /**
     * Null until createFieldNameInput runs. Every use in this class checks for null, so a subclass
     * without a name row still works.
     */
    protected Text fieldNameText = null;

    /**
     * Null until createTypeInput runs, and its indices index selectableTypes. rebuildValueEditor
     * reads it without a null check, so createTypeInput must run before createValueInput.
     */
    protected Combo typeCombo = null;

    /**
     * Existing parent path for field to be edited.
     */
    protected String parentPath = "";

    /**
     * Field name being edited.
     */
    protected String fieldName = "";

    /**
     * Existing/new field type.
     */
    protected FieldType fieldType;

    /**
     * Selected scope of operation for field operation (editing).
     */
    protected SearchScope scope = SearchScope.CURRENT_DOCUMENT;

    /**
     * Edited value.
     */
    protected Object value = null;

    /**
     * Types that can be selected by the user for this field/value pair.
     */
    protected FieldType[] selectableTypes = FieldType.getSelectableTypes();

    /**
     * Holds the value editor; rebuildValueEditor disposes and recreates the editor inside it, so
     * the editor keeps its place in the form.
     */
    protected Composite valueContainer;

    /**
     * Cell Editor for actual field value.
     */
    protected BaseFieldComposite valueEditor = null;

    /**
     * Captured each time an editor is built, so a validator can restore the normal background
     * after it has marked an error.
     */
    protected Color primaryBackground;

    /**
     * Link that shows more info on the selected scope option.
     */
    protected Link helpLink;

    /**
     * Path for the new field operation
     */
    protected Text parentText = null;

    /**
     * Scope selection combo.
     */
    protected Combo scopeCombo = null;

    /**
     * Created without text; subclasses set its text after calling createScopeInput.
     */
    protected Label scopeLabel;

    /**
     * Field type previous to current Type selection.
     */
    protected FieldType previousType = FieldType.NULL;

    /**
     * Field value after previous value was edited.
     */
    protected Object previousValue = null;

    /**
     * List of scope options current visible on the form.
     */
    protected ArrayList scopeOptions = new ArrayList();

    public FieldDialogBase(Shell parentShell, FieldValueHandler valueSource) {
        super(parentShell);
        this.valueSource = valueSource;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Returns the container so subclasses can append their own rows to the same two-column
        // grid after calling this.
        Composite container = new Composite(parent, 0);
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).minimumSize(400, 240).build());
        GridLayout layout = GridLayoutBuilder.create()
                .columns(2)
                .equalWidthColumns(false)
                .spacing(10, 10)
                .marginSize(10, 10).build();
        container.setLayout(layout);

        Label parentLabel = new Label(container, 0);
        parentLabel.setText("Parent:");
        parentLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        parentText = (Text) WidgetFactory2.textFactory.createWidget(container);
        // Read-only and painted with the container background, so the path reads as a label rather
        // than an input.
        parentText.setEditable(false);
        parentText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).build());
        parentText.setBackground(container.getBackground());
        return container;
    }

    /**
     * Redeclared here so the listeners of this package can enable the dialog's buttons.
     */
    @Override
    protected Button getButton(int id) {
        return super.getButton(id);
    }

    /**
     * Fills the fields once the dialog is created.
     */
    @Override
    protected void afterCreate() {
        populateFields();
    }

    /**
     * Fills the parent and name boxes from parentPath and fieldName, which also undoes the
     * clearing that rebuildValueEditor does on those boxes. An empty path is shown as { document
     * }.
     */
    protected void populateFields() {
        if (parentPath.isEmpty()) {
            parentText.setText("{ document }");
        } else {
            parentText.setText(parentPath);
        }
        if (null != fieldNameText) {
            fieldNameText.setText(fieldName);
        }
        // Seeds the editor with defaultValueFor the selected type, which converts from
        // previousType and previousValue when it can.
        if ((valueEditor != null) && (typeCombo != null)) {
            int fieldIndex = typeCombo.getSelectionIndex();
            if (fieldIndex >= 0) {
                FieldType whichType = selectableTypes[fieldIndex];
                valueEditor.setValue(defaultValueFor(whichType));
            }
        }
    }

    protected Object currentEditorValue() {
        // Returns null when no editor exists, for example when the factory had none for the
        // selected type.
        if (valueEditor != null) {
            return valueEditor.currentValue().getValue();
        }
        return null;
    }

    /**
     * Override to sync new user input into target data structures.
     */
    @Override
    protected void okPressed() {
        // Inputs are read first so that scope is known before deciding whether to ask. A cancelled
        // confirmation leaves the dialog open, with the inputs already stored.
        if (readInputs()) {
            if (confirmAllDocumentsScope()) {
                super.okPressed();
            }
        }
    }

    protected void createFieldNameInput(Composite container) {
        Label fieldNameLabel = new Label(container, 0);
        fieldNameLabel.setText("Field:");
        fieldNameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        fieldNameText = (Text) WidgetFactory2.textFactory.createWidget(container);
        fieldNameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).build());
    }

    protected void createTypeInput(Composite container) {
        Label typeLabel = new Label(container, 0);
        typeLabel.setText("Type:");
        typeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);
        typeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).build());

        // Items are added in array order, so index i is selectableTypes[i]; the item equal to
        // fieldType becomes the initial selection.
        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].toString());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }

        // Falls back to the first type when fieldType is null or not selectable, so the array
        // lookup below gets a valid index.
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }

        // Records the starting type and value as the conversion source that defaultValueFor uses.
        previousType = selectableTypes[typeCombo.getSelectionIndex()];
        previousValue = value;

        typeCombo.addSelectionListener(new TypeChangeListener(this));
    }

    protected void createValueInput(Composite container) {
        Label valueLabel = new Label(container, 0);
        valueLabel.setText("Value:");
        valueLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        valueContainer = new Composite(container, 0);
        GridLayout layout = GridLayoutBuilder.create()
                .columns(1)
                .equalWidthColumns(false)
                .marginSize(0, 0).build();
        valueContainer.setLayout(layout);
        valueContainer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).hint(-1, 40).span(3, 1)
                .grab(true, false).build());
        // Builds the first editor for the type already selected, which is why createTypeInput has
        // to run before this.
        rebuildValueEditor();
    }

    protected void createScopeInput(Composite container) {
        Composite scopeContainer = new Composite(container, 0);
        scopeContainer.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(2, 1)
                        .grab(true, false).build());
        scopeContainer.setLayout(
                GridLayoutBuilder.create()
                        .columns(2)
                        .equalWidthColumns(false)
                        .spacing(5, 0)
                        .marginSize(0, 0)
                        .margins(0, 0, 0, 0)
                        .build());
        scopeLabel = new Label(scopeContainer, 0);
        scopeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                .grab(true, false).build());
        helpLink = new Link(scopeContainer, SWT.WRAP);
        helpLink.setText("(<a href=\"\">tell me more</a>)");
        helpLink.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, true).build());
        helpLink.addSelectionListener(new HelpLinkSelectionAdapter(this));
        scopeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(scopeContainer);
        scopeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(2, 1)
                .grab(false, false).build());

        // Adds one combo item per option, in list order, so a combo index is also an index into
        // scopeOptions. Options added after this call get no item.
        for (CollectionStats option : (ArrayList<CollectionStats>) scopeOptions) {
            scopeCombo.add((String) option.first);
        }
    }

    /**
     * Asks valueSource to convert previousValue from previousType to ft. When convertValue returns
     * null, it falls back to a new value of type ft.
     */
    protected Object defaultValueFor(FieldType ft) {
        Object result = valueSource.convertValue(previousType, previousValue, ft);
        if (result == null) {
            result = valueSource.createValue(ft);
        }
        return result;
    }

    protected void rebuildValueEditor() {
        // Re-enables OK, which a validator may have disabled for the previous editor. getButton
        // returns null while the button does not yet exist, hence the check.
        if (getButton(Dialog.OK) != null) {
            getButton(Dialog.OK).setEnabled(true);
        }

        // The old editor is disposed before the new one is created in the same valueContainer, so
        // the container holds at most one editor.
        if (valueEditor != null) {
            valueEditor.dispose();
            valueEditor = null;
        }

        int fieldIndex = typeCombo.getSelectionIndex();
        if (fieldIndex < 0) {
            return;
        }
        FieldType selectedType = selectableTypes[fieldIndex];
        valueEditor = CellEditorFactory.createFieldEditor(selectedType, valueContainer);
        // The factory can return null. valueEditor then stays null, and readInputs falls back to
        // valueSource.createValue.
        if (null == valueEditor) {
            return;
        }

        primaryBackground = Theme.resolveColorFrom("primary-background", valueEditor.getText().getBackground());

        // Hands the validator, if there is one, to the new editor's executeLater, so each rebuilt
        // editor gets its own check.
        if (getEditorValidator() != null) {
            valueEditor.executeLater(getEditorValidator());
        }

        valueEditor.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                .grab(true, true).build());

        // When changing the type, clear the interim field name from the dialog
        if ((fieldNameText != null) && !fieldNameText.getText().isEmpty()) {
            fieldName = fieldNameText.getText();
            fieldNameText.setText("");
        }

        // Similarly clear the interim path string
        if (parentText != null) {
            parentText.setText("");
        }

        applySize();
    }

    /**
     * Copies each widget's state into the fields the getters return, skipping any widget a
     * subclass never created. scope keeps its previous value, CURRENT_DOCUMENT by default, when
     * the combo has no valid selection. Always returns true.
     */
    protected boolean readInputs() {
        if (fieldNameText != null) {
            fieldName = fieldNameText.getText();
        }

        if (scopeCombo != null) {
            int index = scopeCombo.getSelectionIndex();
            if ((index >= 0) && (index < scopeOptions.size())) {
                scope = (SearchScope) ((CollectionStats) scopeOptions.get(index)).third;
            }
        }

        if (typeCombo != null) {
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
        }

        // Without an editor, the value is a fresh default of the chosen type from valueSource.
        if (valueEditor != null) {
            value = valueEditor.currentValue().getValue();
        } else {
            value = valueSource.createValue(fieldType);
        }

        valueValidated = true;
        return true;
    }

    private boolean confirmAllDocumentsScope() {
        // Only ALL_DOCUMENTS asks for confirmation; a cancelled prompt returns false and keeps the
        // dialog open.
        if (!scope.equals(SearchScope.ALL_DOCUMENTS)) {
            return true;
        }

        return MessageDialogs.confirmOkCancel(getShell(), "Are you sure?",
                "Do you really want to apply changes to ALL documents?");
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Object getValue() {
        return value;
    }

    public SearchScope getScope() {
        return scope;
    }

    /**
     * Null by default, so rebuildValueEditor schedules no check. AddFieldDialog returns one that
     * updates the editor background and the OK button.
     */
    protected java.lang.Runnable getEditorValidator() {
        return null;
    }
}
