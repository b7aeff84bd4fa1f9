/*
 * Asks for a single field name, starting from the entry's current name and checked by a field name
 * editor. Each edit stores the new name and re-evaluates the OK button, which stays enabled only
 * for a valid, non-empty name; getFieldName returns the last edited value.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.LayoutDataBuilder;

class FieldNameDialog extends BaseDialog2 {

    private final ReservedNameEntry field;
    private String fieldName;

    private FieldNameEditor nameEditor;

    public FieldNameDialog(Shell parentShell, ReservedNameEntry field) {
        super(parentShell);
        setTitle("Set field name");
        this.field = field;
        this.fieldName = field.getName();
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // The button bar exists by now, so the OK state is set once for the initial name before
        // any edit happens.
        updateOkButton();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Label label = new Label(dialogArea, SWT.NONE);
        label.setText("Name for this field");
        label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        nameEditor = FieldNameEditor.create(dialogArea, field);
        nameEditor.setChangeListener((s) -> {
            fieldName = s;
            updateOkButton();
        });

        return dialogArea;
    }

    @Override
    protected void okPressed() {
        // An invalid name returns without calling super.okPressed(), which leaves the dialog open.
        if (nameEditor != null && !nameEditor.isValid()) {
            return ;
        }

        super.okPressed();
    }

    private void updateOkButton() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    public String getFieldName() {
        return fieldName;
    }

}
