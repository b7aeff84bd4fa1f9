/*
 * Collects a name and a type for a new column in a two-row form, field name first and type second,
 * built when the dialog area is created. The type list comes from FieldType.getSelectableTypes and
 * is shown in that order, so a combo index maps straight back to the array. Pressing OK copies
 * both inputs into fieldName and fieldType, which callers read through the getters after the
 * dialog closes. Until then the getters return the defaults: an empty name and STRING.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class AddColumnDialog extends BaseDialog2 {
    /**
     * Combo items are added in this array's order, so combo index i always stands for
     * selectableTypes[i].
     */
    private FieldType[] selectableTypes = FieldType.getSelectableTypes();
    private Combo typeCombo = null;
    /**
     * Stays empty until OK is pressed and readInputs copies the text box into it.
     */
    private String fieldName = "";
    /**
     * Preselected in the combo when the form is built; after OK it holds the type the user chose.
     */
    private FieldType fieldType = FieldType.STRING;
    private Text fieldNameText = null;

    public AddColumnDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, 0);
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL)
                .grab(true, true).minimumSize(400, 100).build());
        GridLayout layout = GridLayoutBuilder.create()
                .columns(2)
                .equalWidthColumns(false)
                .spacing(10, 10)
                .marginSize(10, 10).build();
        container.setLayout(layout);
        createFieldNameInput(container);
        createTypeInput(container);
        return container;
    }

    protected void createTypeInput(Composite container) {
        Label typeLabel = new Label(container, 0);
        typeLabel.setText("Type:");
        typeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        typeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(container);
        typeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).build());

        for (int i = 0; i < selectableTypes.length; i++) {
            typeCombo.add(selectableTypes[i].toString());
            if (selectableTypes[i] == fieldType) {
                typeCombo.select(i);
            }
        }

        // Falls back to the first type when fieldType is not among the selectable types, so
        // readInputs finds a selection to index with.
        if (typeCombo.getSelectionIndex() == -1) {
            typeCombo.select(0);
        }
    }

    public void createFieldNameInput(Composite container) {
        Label fieldNameLabel = new Label(container, 0);
        fieldNameLabel.setText("Field:");
        fieldNameLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).span(1, 1)
                .grab(false, false).build());

        fieldNameText = (Text) WidgetFactory2.textFactory.createWidget(container);
        fieldNameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(true, false).build());
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add new column/field");
    }

    @Override
    protected void okPressed() {
        // Closes the dialog only when readInputs accepts the input; here readInputs always returns
        // true, so OK always closes.
        if (readInputs()) {
            super.okPressed();
        }
    }

    protected boolean readInputs() {
        if (fieldNameText != null) {
            fieldName = fieldNameText.getText();
        }

        // Looks up the chosen type by combo position, which createTypeInput set either to the
        // matching type or to the first one.
        if (typeCombo != null) {
            fieldType = selectableTypes[typeCombo.getSelectionIndex()];
        }

        return true;
    }
}
