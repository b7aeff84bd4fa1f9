/*
 * Maps one source column to a target field. The user picks a source column from the choices in the
 * editor state and a target type, and also enters a field name checked against reserved names when
 * the state allows it. Picking a column resets the type from the resolver and, if the name is
 * editable, proposes a unique name built from the column name. The chosen column, type and name
 * are kept in fields that callers read through the getters. OK is refused while no column is
 * selected or an editable name is invalid.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlFieldTypes;
import app.utils.document.FieldType;
import app.utils.gui.EnumCombo;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.mongoimport.ColumnRef;
import app.utils.mongoimport.NameSanitizer;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

class FieldMappingDialog extends BaseDialog2 {

    /**
     * Holds the initial values and the choices; the three fields below start from it and then
     * track the user's edits.
     */
    private final FieldEditorState settings;
    private ColumnRef selectedColumn;
    private FieldType selectedType;
    private String fieldName;

    /**
     * Created only when settings.nameEditable is set, and each use of it runs only in that case,
     * including updateOkButton, which is called only from this editor's listener.
     */
    private FieldNameEditor nameEditor;

    public FieldMappingDialog(Shell parentShell, FieldEditorState settings) {
        super(parentShell);
        this.settings = settings;
        this.selectedColumn = settings.source;
        this.selectedType = settings.type;
        this.fieldName = settings.name;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite hostingPanel = new Composite(dialogArea, SWT.NULL);
        hostingPanel.setLayoutData(LayoutDataBuilder.create().build());
        hostingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        addLabel(hostingPanel, "Source Column");
        // Each column is shown as its dataset name and column name joined by a dot, such as
        // orders.id for column id of dataset orders.
        EnumCombo<ColumnRef> columnRefEnumCombo = new EnumCombo<>(hostingPanel, settings.items,
                (column) -> column.getDatasetName() + "." + column.getColumnName());
        columnRefEnumCombo.setLayoutData(LayoutDataBuilder.create().build());

        addLabel(hostingPanel, "Target MongoDB type");
        EnumCombo<FieldType> fieldTypeEnumCombo = new EnumCombo<>(hostingPanel, SqlFieldTypes.fieldTypes,
            (type) -> {
                // UNDEFINED is offered as Autodetect; every other type shows its own toString
                // text.
                if (type == FieldType.UNDEFINED) {
                    return "Autodetect";
                } else {
                    return type.toString();
                }
            }
        );
        fieldTypeEnumCombo.setLayoutData(LayoutDataBuilder.create().build());

        if (settings.nameEditable) {
            addLabel(hostingPanel, "Target field name");

            // Right side panel
            Composite nameHostingPanel = new Composite(hostingPanel, SWT.NULL);
            nameHostingPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
            nameHostingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

            // The spacer fills the label column, so the status indicator sits under the name
            // editor in the second column of the two-column grid.
            SwtUtils.addSpacer(hostingPanel);

            StyledComposite statusIndicator = new StyledComposite(hostingPanel, SWT.NONE);
            statusIndicator.setLayoutData(LayoutDataBuilder.create().build());
            statusIndicator.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
            // The editor goes into the right-hand panel and is given the status indicator, and its
            // entry pairs the reserved names with the current name.
            nameEditor = FieldNameEditor.createInto(nameHostingPanel, statusIndicator, new ReservedNameEntry(settings.reserved, fieldName));
            nameEditor.setChangeListener((s) -> {
            fieldName = s;
            updateOkButton();
        });
        } else {
            nameEditor = null;
        }

        // Listeners
        columnRefEnumCombo.addChangeListener((s) -> {
            selectedColumn = s;
            selectedType = SqlFieldTypes.resolveFieldType(settings.resolver.apply(s), SqlFieldTypes.fieldTypes);
            fieldTypeEnumCombo.select(selectedType);
            if (settings.nameEditable) {
                fieldName = NameSanitizer.uniqueName(selectedColumn.getColumnName(), settings.reserved);
                nameEditor.setName(fieldName);
            }
        });

        fieldTypeEnumCombo.addChangeListener((s) -> {
            selectedType = s;
        });

        // Default values
        if (columnRefEnumCombo.getItems().contains(selectedColumn)) {
            columnRefEnumCombo.select(selectedColumn);
        }

        fieldTypeEnumCombo.select(selectedType);

        return dialogArea;
    }

    private void addLabel(Composite parent, String text) {
        Label label;
        label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(1, SWT.CENTER).build());
    }

    @Override
    protected void okPressed() {

        // Returning without calling super.okPressed() keeps the dialog open, so a missing column
        // only produces a warning.
        if (selectedColumn == null) {
            MessageDialogs.showWarning(getShell(), "No column selected", "Please select a source column");
            return ;
        }

        // An invalid editable name also keeps the dialog open, with no extra message from here.
        if (settings.nameEditable && !nameEditor.isValid()) {
            return ;
        }

        super.okPressed();
    }

    private void updateOkButton() {
        // getButton yields null before the button bar exists, so name events during creation do
        // not fail here.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            // OK is enabled only for a name that is both valid and non-empty, so an empty name
            // disables it even if the editor accepts it.
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    public ColumnRef getSelectedColumn() {
        return selectedColumn;
    }

    public FieldType getSelectedType() {
        return selectedType;
    }

    public String getFieldName() {
        return fieldName;
    }

}
