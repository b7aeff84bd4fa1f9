/*
 * Dialog for changing a field's type and value, with a choice of which documents the change
 * covers. editValue stores the field's parent path, name, type, value and two scope flags, then
 * opens the dialog. createDialogArea builds a read-only name, a type combo and a scope combo
 * filled from those flags. Below these come two radio modes. "Force" takes the plain value editor.
 * "Convert" takes a fallback editor that is rebuilt for each type and starts disabled. readInputs
 * collects the scope, type and value, and isConvertSelected reports which mode was used.
 * setOperation must be called before opening, because building the dialog area reads the
 * operation.
 */
package t3.utils.docsview.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.CollectionStats;
import app.utils.FieldValueHandler;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ColorUtil;
import app.utils.docsview.SearchScope;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.fieldeditor.BaseFieldComposite;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class EditValueDialog extends FieldDialogBase {

    /**
     * When true, the three whole-collection scope options are added, and the single-document help
     * text offers an overwrite instead of saying the field is confined to an array element.
     */
    protected boolean collectionScope = false;
    /**
     * When true, the three query-result scope options are added after the single-document option.
     */
    protected boolean queryScope = false;
    protected Composite fallbackComposite;
    protected BaseFieldComposite currentEditor = null;
    private Composite fallbackGroup;
    Button convertButton; //titled 'Only change type'
    Button forceButton; //titled 'Always change value'
    private Label fallbackLabel;
    /**
     * Starts false; readInputs sets it true only when Convert is selected and a fallback editor
     * exists.
     */
    private Boolean convertSelected = false;

    private String convertHelpText = "When 'Only change type' option is selected an attempt will be made to convert the fields' values "
            + "according to the new type. If this conversion fails the Fallback Value will be used instead.\n\n"
            + "Example: The value 3 can be converted to the string \"3\". However, the string \"Foo\" cannot be converted to an Integer, "
            + "and in this case, the Fallback Value is used as the field's new value.";
    private String forceHelpText = "When 'Always change value' option is selected the fields' values will be set to the Value entry.";

    CaptureFlags operation;

    public EditValueDialog(Shell shell, FieldValueHandler valueSource) {
        super(shell, valueSource);
    }

    /**
     * attemptUpdateAll feeds queryScope and attemptUpdateCollection feeds collectionScope, in the
     * opposite order to the fields. The result is the return code from open.
     */
    public int editValue(
            DocumentField node, 
            String fieldName,
            Object fieldValue, 
            FieldType currentType, 
            boolean attemptUpdateAll, 
            boolean attemptUpdateCollection) {
        
        parentPath = node.getParentPath();
        this.fieldName = fieldName;
        this.fieldType = currentType;
        this.value = fieldValue;
        this.collectionScope = attemptUpdateCollection;
        this.queryScope = attemptUpdateAll;

        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit Value");
    }
    
    @Override protected boolean isResizable(){return false;}

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // The name is shown for context only; matching the container's background makes the
        // read-only text look like a label.
        createFieldNameInput(container);

        //make this a read-only field
        fieldNameText.setEditable(false);
        fieldNameText.setBackground(container.getBackground());

        createTypeInput(container);

        // setup scoping
        CollectionStats singleDoc = new CollectionStats();
        singleDoc.first = "Current document only";

        if (collectionScope) {
            singleDoc.second = "Select this option if you want to overwrite this field "
                    + "only in the selected document.";
        } else {
            singleDoc.second = "This field is part of an array element.\n "
                    + "It can only be edited in this document.";
        }

        singleDoc.third = SearchScope.CURRENT_DOCUMENT;
        // The single-document entry is always added first, at index 0. For example, with both
        // flags true the list holds 7 entries in this order: current document, three query-result
        // entries, three collection entries. With only collectionScope it holds 4.
        scopeOptions.add(singleDoc);

        if (queryScope) {
            CollectionStats resultSet = new CollectionStats();
            resultSet.first = "Documents matching query criteria";
            resultSet.second = "Select this option if you want to "
                    + "set this field in all documents that match your "
                    + "current query criteria.";

            resultSet.third = SearchScope.RESULT_SET;
            scopeOptions.add(resultSet);

            CollectionStats rsPresent = new CollectionStats();
            rsPresent.first = "Documents matching query criteria that have this field";
            rsPresent.second
                    = "Select this option if you want to overwrite this field "
                    + "in all documents that \n"
                    + "1) have this field, and\n"
                    + "2) match your current query criteria.";

            rsPresent.third = SearchScope.RESULT_SET_WITH_FIELD_PRESENT;
            scopeOptions.add(rsPresent);

            CollectionStats rsNotPresent = new CollectionStats();
            rsNotPresent.first = "Documents matching query criteria that do not have this field";
            rsNotPresent.second
                    = "Select this option if you want to add this field "
                    + "in all documents that \n"
                    + "1) do not have this field, and\n"
                    + "2) match your current query criteria.";

            rsNotPresent.third = SearchScope.RESULT_SET_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(rsNotPresent);
        }

        if (collectionScope) {
            CollectionStats all = new CollectionStats();
            all.first = "All documents in collection";
            all.second = "Select this option if you want to set "
                    + "this field in all documents in the collection.";
            all.third = SearchScope.ALL_DOCUMENTS;
            scopeOptions.add(all);

            CollectionStats allPresent = new CollectionStats();
            allPresent.first = "All documents in collection that have this field";
            allPresent.second = "Select this option if you want to "
                    + "overwrite this field in all documents in the collection "
                    + "that have this field.";

            allPresent.third = SearchScope.ALL_DOCUMENTS_WITH_FIELD_PRESENT;
            scopeOptions.add(allPresent);

            CollectionStats allNotPresent = new CollectionStats();
            allNotPresent.first = "All documents in collection that do not have this field";
            allNotPresent.second = "Select this option if you want to add "
                    + "this field in all documents in the collection "
                    + "that do not have this field.";

            allNotPresent.third = SearchScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT;
            scopeOptions.add(allNotPresent);
        }

        // The scope combo is built from scopeOptions, so every option must be added before this
        // call.
        createScopeInput(container);

        ScopeSelectionListener tsl = new ScopeSelectionListener(this);
        scopeCombo.addSelectionListener(tsl);

        scopeLabel.setText("Set this field in:");
        // Index 0 is always the current-document option, which is therefore the default scope.
        scopeCombo.select(0);

        Shell shell = this.getShell();
        if (shell != null) {
            shell.addShellListener(new ShellActivationAdapter(this));
        }

        
        // The options panel spans the container's three columns. Each of its two-column rows holds
        // a radio button and its help toolbar, followed by an editor area that spans both columns.
        Composite options = new Composite(container, SWT.NONE);
        options.setLayoutData(
                LayoutDataBuilder.create().
                        span(3, 1).
                        alignment(SWT.FILL, SWT.CENTER).
                        build());
        options.setLayout(
                GridLayoutBuilder.create().
                        columns(2).equalWidthColumns(false).
                        marginSize(0, 0).
                        build());
        
        forceButton = new Button(options, SWT.RADIO);
        // Force is the starting mode; Convert becomes available only through setEditorEnabled.
        forceButton.setSelection(true);
        forceButton.setText("Always change value (\"Force\")");
        forceButton.addSelectionListener(new ForceOptionListener(this));
        SwtUtils.createToolBar(options, forceHelpText);
        
        Composite valueArea = new Composite(options, SWT.NONE);
        valueArea.setLayoutData(
                LayoutDataBuilder.create().
                alignment(SWT.FILL, SWT.CENTER).
                span(2,1).
                grab(true, false).
                build());
        valueArea.setLayout(
                GridLayoutBuilder.create().
                        columns(4).
                        equalWidthColumns(true).
                        margins(20, 0, -10, -10).
                        build());

        // The Force value editor lives in this area; ForceOptionListener and getEditorValidator
        // use it through valueEditor.
        createValueInput(valueArea);

        convertButton = new Button(options, SWT.RADIO);
        convertButton.setText("Only change type (\"Convert\")");
        convertButton.addSelectionListener(new ValueSelectionAdapter(this));
        SwtUtils.createToolBar(options, convertHelpText);
        
        fallbackGroup = new Composite(options, SWT.NONE);
        fallbackGroup.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).
                span(2, 1).
                grab(true, false).
                build());
        fallbackGroup.setLayout(
                GridLayoutBuilder.create().
                        columns(4).
                        equalWidthColumns(true).
                        margins(20, 0, -10, -10).
                        build());
        // createFallbackArea calls reloadEditor, which reads typeCombo, so createTypeInput must
        // have run earlier in this method.
        createFallbackArea(fallbackGroup);
        // This must come after both radio buttons and fallbackComposite exist, since
        // setEditorEnabled touches all of them; it disables Convert and leaves Force selected.
        setEditorEnabled(false);
        
        // operation must have been set through setOperation before the dialog opens, or this call
        // fails on null.
        if(operation.getEnabled()){
            Composite updateControls = new Composite(parent, SWT.NONE);
            updateControls.setLayout(
                    GridLayoutBuilder.create().
                    columns(1).equalWidthColumns(false).
                    spacing(10, 10).marginSize(10, 10).
                    build());

            final Button collectionHistory = new Button(updateControls, SWT.CHECK);
            collectionHistory.setLayoutData(
                    LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            collectionHistory.setText("Add documents updated through this operation to Collection History.");
            collectionHistory.setEnabled(operation.getReadOnly() && operation.getVerbose() && operation.getSorted());
            // The initial tick follows sorted alone. The listener writes the operation's override
            // only when the box is toggled, not from this starting state.
            collectionHistory.setSelection(operation.getSorted());
            collectionHistory.addSelectionListener(new CollectionHistoryListener(this, collectionHistory));

            Text info = new Text(updateControls, SWT.WRAP);
            info.setLayoutData(
                    LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            info.setEditable(false);
            info.setBackground(parent.getBackground());
            info.setText("This may increase the time necessary to complete this operation.");
            info.setEnabled(operation.getReadOnly() && operation.getVerbose() && operation.getSorted());
        }

        
        return container;
    }

    /**
     * Must be called before open, because createDialogArea reads the flags of the operation set
     * here.
     */
    public void setOperation(CaptureFlags operation){
        this.operation = operation;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, "Set Value", true);
            createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * First tries to convert the previous value from previousType to the chosen type. If
     * conversion returns null and the chosen type is the field's own type, the original value is
     * returned; for any other type a fresh value comes from createValue. For example, a failed
     * conversion back to the field's starting type restores its original value.
     */
    @Override
    protected Object defaultValueFor(FieldType type) {
        Object o = valueSource.convertValue(previousType, previousValue, type);

        if (o == null) {
            if (type == fieldType) {
                return value;
            } else {
                return valueSource.createValue(type);
            }
        } else {
            return o;
        }
    }

    @Override
    protected Runnable getEditorValidator() {
        // Each call builds a new Runnable. It checks the fallback editor when Convert is selected
        // and the value editor otherwise. Any non-empty error message turns that editor's text red
        // and disables OK; an empty one restores primaryBackground and enables OK.
        return ()->{
            BaseFieldComposite editor = convertButton.getSelection() ? 
                    currentEditor : valueEditor;

            if (!Strings.isNullOrEmpty(editor.currentValue().getErrorMessage())) {
                // color red
                editor.getText().setBackground(ColorUtil.searchNoMatchBackground());
                // disable
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            } else {
                // color default
                editor.getText().setBackground(primaryBackground);

                // enable ok button
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        };
    }

    /**
     * The label takes the first of four equal columns, and the editor holder spans the other three
     * with a 40-pixel height hint. The first fallback editor is built straight away for the
     * selected type.
     */
    protected void createFallbackArea(Composite fallback) {
        fallbackLabel = new Label(fallback, SWT.NONE);
        fallbackLabel.setText("Fallback Value:");

        fallbackLabel.setLayoutData(
                LayoutDataBuilder.create().
                alignment(SWT.LEFT, SWT.CENTER).
                span(1, 1).
                grab(false, false).
                build());

        fallbackComposite = new Composite(fallback, SWT.NONE);
        fallbackComposite.setLayout(
                GridLayoutBuilder.create().
                        columns(1).equalWidthColumns(false).
                        marginSize(0, 0).
                        build());

        fallbackComposite.setLayoutData(
                LayoutDataBuilder.create().
                alignment(SWT.FILL, SWT.CENTER).
                hint(SWT.DEFAULT, 40).
                span(3, 1).
                grab(true, false).
                build());

        this.reloadEditor();
    }

    /**
     * Replaces the fallback editor with a new one for the type now selected in typeCombo. The old
     * editor is disposed first, so after an early return no editor is left.
     */
    final void reloadEditor() {
        if (currentEditor != null) {
            currentEditor.dispose();
            currentEditor = null;

        }

        int index = typeCombo.getSelectionIndex();

        // With no type selected, no editor is created and currentEditor stays null.
        if (index < 0) {
            return;
        }

        currentEditor
                = CellEditorFactory.createFieldEditor(
                        selectableTypes[index],
                        fallbackComposite);

        // The factory may return null for a type; in that case Convert mode has no editor, and
        // currentEditorValue returns null.
        if (null == currentEditor) {
            return;
        }

        if (getEditorValidator() != null) {
            // The validator is queued through executeLater rather than run at once, so the check
            // happens after the new editor is in place.
            currentEditor.executeLater(getEditorValidator());

        }

        currentEditor.setLayoutData(
                LayoutDataBuilder.create().
                alignment(SWT.FILL, SWT.CENTER).
                grab(true, true).
                build());

        // The typed name is saved into fieldName before the text is cleared; populateFields later
        // writes it back from fieldName.
        if (fieldNameText != null
                && !fieldNameText.getText().isEmpty()) {
            fieldName = fieldNameText.getText();
            fieldNameText.setText("");
        }
        if (parentText != null) {
            parentText.setText("");
        }

        // The dialog is resized to fit the newly built editor.
        applySize();
    }

    @Override
    protected void createTypeInput(Composite parent) {
        Label typeLabel = new Label(parent, SWT.NONE);
        typeLabel.setText("Type:");

        typeLabel.setLayoutData(
                LayoutDataBuilder.create().
                        alignment(SWT.LEFT, SWT.CENTER).
                        span(1, 1).
                        grab(false, false).
                        build());

        typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);

        typeCombo.setLayoutData(
                LayoutDataBuilder.create().
                        alignment(SWT.FILL, SWT.CENTER).
                        span(1, 1).
                        grab(true, false).
                        build());

        // selectableTypes must not be empty. Otherwise no index is ever selected and reading
        // selectableTypes at the selection index fails.
        for (int i = 0; i < selectableTypes.length; ++i) {
            typeCombo.add(selectableTypes[i].toString());

            // mark the current type as selected
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }

        // If the field's type is not among the selectable types, the first type is selected
        // instead.
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }

        // Recording the starting type and value lets defaultValueFor convert from the field's
        // original data when another type is picked.
        previousType = selectableTypes[typeCombo.getSelectionIndex()];
        // there is no previous value. Use the current
        previousValue = value;

        // The listener receives this dialog, so type changes can update dialog state such as the
        // fallback editor.
        typeCombo.addSelectionListener(new UpdateScopeListener(this));
    }

    @Override
    protected void populateFields() {
        super.populateFields();

        // fill in parent and name stuff
        if (parentPath.isEmpty()) {
            parentText.setText("{ document }");
        } else {
            parentText.setText(parentPath);
        }
        if (null != fieldNameText) {
            fieldNameText.setText(fieldName);
        }
        // fallback editor
        if (currentEditor != null && typeCombo != null) {
            // The fallback editor is seeded with the default for the selected type, so Convert
            // starts from a converted or fresh value rather than an empty one.
            int selection = typeCombo.getSelectionIndex();
            if (selection >= 0) {
                FieldType type = selectableTypes[selection];
                currentEditor.setValue(defaultValueFor(type));
            }
        }
    }

    /**
     * In Convert mode the fallback editor supplies the value, or null if no editor exists. In
     * Force mode the base class's editor value is used.
     */
    @Override
    protected Object currentEditorValue() {
        if (convertButton.getSelection()) {
            if (currentEditor != null) {
                return (currentEditor.currentValue().getValue());
            }
        } else {
            return (super.currentEditorValue());
        }

        return null;
    }

    final void setEditorEnabled(boolean enabled) {
        if (currentEditor != null) {
            currentEditor.getText().setEnabled(enabled);
        }

        fallbackComposite.setEnabled(enabled);

        convertButton.setEnabled(enabled);

        // Disabling also moves the radio selection back to Force, so Convert can never stay
        // selected while it is greyed out. Enabling leaves the selection as it is.
        if (!enabled) {
            convertButton.setSelection(false);
            forceButton.setSelection(true);
        }
    }

    @Override
    protected boolean readInputs() {
        // need to pull in the editors and get their values.
        if (fieldNameText != null) {
            fieldName = fieldNameText.getText();
        }

        if (scopeCombo != null) {
            int idx = scopeCombo.getSelectionIndex();

            // An out-of-range scope index leaves scope unchanged instead of failing.
            if (idx >= 0 && idx < scopeOptions.size()) {
                scope = (SearchScope) ((CollectionStats) scopeOptions.get(idx)).third;
            }
        }

        if (typeCombo != null) {
            int idx = typeCombo.getSelectionIndex();

            // No range check is needed here because createTypeInput always selects an entry when
            // selectableTypes is non-empty.
            fieldType = selectableTypes[idx];
        }

        BaseFieldComposite editor = null;

        if (convertButton.getSelection()) {
            if (currentEditor != null) {
                editor = currentEditor;
                convertSelected = true;
            }
        } else if (valueEditor != null) {
            editor = valueEditor;
            
        }

        // With no usable editor, for example Convert chosen while the factory gave no fallback
        // editor, a fresh value for the chosen type is used instead.
        if (editor != null) {
            value = editor.currentValue().getValue();
        } else {
            value = valueSource.createValue(fieldType);
        }
        
        valueValidated = true;

        // Always reports success; checking is left to the editor validator, which controls the OK
        // button.
        return true;
    }
    
    public Boolean isConvertSelected(){
        return convertSelected;
    }
}
