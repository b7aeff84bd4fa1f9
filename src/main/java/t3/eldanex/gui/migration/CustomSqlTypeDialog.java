/*
 * Lets the user set a custom storage type string on a copy of a SQL column type. It shows the base
 * type rendered for the given SQL format and pre-fills a text field with the native type produced
 * from the column info. Every edit in that field is written into the copy as its custom string.
 * The Save button is disabled while the field is empty, and callers read the edited copy through
 * getSqlType.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.ColumnInfo;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class CustomSqlTypeDialog extends BaseDialog2 {

    /**
     * Edits go to the object returned by type.copy() in the constructor, not to the ColumnInfo
     * passed in.
     */
    private ColumnInfo sqlType;
    private SqlFormat sqlFormat;
    private Text customTypeText;
    private Composite dialogArea;
    /**
     * This is null until createButtonsForButtonBar assigns it, which is why the modify listener
     * checks it before enabling or disabling it.
     */
    private Button saveButton = null;
    
    public CustomSqlTypeDialog(Shell parentShell, ColumnInfo type, SqlFormat sqlFormat) {
        super(parentShell);
        setTitle("Edit SQL type");
        this.sqlFormat = sqlFormat;
        sqlType = type.copy();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        dialogArea = (Composite) super.createDialogArea(parent);

        //Create a container for all controls
        Composite container = new Composite(dialogArea, SWT.NONE);
        // Two-column grid: a caption sits in the left column and its value in the right.
        Layout gl = GridLayoutBuilder.create().columns(2).spacing(-1, 15).build();
        container.setLayout(gl);
        
        Object ld = LayoutDataBuilder.create()
                .grab(true, true)
                .alignment(SWT.FILL, SWT.CENTER)
                .size(350, -1)
                .build();
        
        container.setLayoutData(ld);
        
        //create the first label
        Label label = new Label(container, SWT.WRAP);
        label.setText("Please specify a custom type that should be used to store values in SQL.");        
        // The instruction label spans both columns, so it sits above the caption and value rows.
        ld = LayoutDataBuilder.create()
                .span(2, 1)
                .grab(true, false)
                .build();
        label.setLayoutData(ld);
        
        Label base = new Label(container, SWT.NONE);
        base.setText("Base type (conversion): ");
        Label baseValue = new Label(container, SWT.NONE);
        // The base type uses the one-argument rendering; the text field below uses the
        // two-argument form, which also receives the column info.
        baseValue.setText(sqlType.getSqlType().toNativeSqlType(sqlFormat));
        
        Label custom = new Label(container, SWT.NONE);
        custom.setText("Custom type (storage): ");
        
        customTypeText = new Text(container, SWT.BORDER);
        Object ld1 = LayoutDataBuilder.create()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build();
        customTypeText.setLayoutData(ld1);
        // The field is pre-filled before the modify listener is attached, so this initial text
        // neither writes a custom string nor touches the Save button.
        customTypeText.setText(sqlType.getSqlType().toNativeSqlType(sqlFormat, sqlType));
        
        customTypeText.addModifyListener(e -> {
            // Every change, including clearing the field, is stored as the custom string on the
            // copy.
            sqlType.setCustomString(customTypeText.getText());
            if (saveButton != null)
                if (customTypeText.getText().isEmpty())
                    saveButton.setEnabled(false);
                else
                    saveButton.setEnabled(true);
        });
        
        return dialogArea;
    }
    
    protected ColumnInfo getSqlType() {
        return sqlType;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The button is kept so the modify listener can toggle it; the last argument makes it the
        // default button.
        saveButton = createButton(parent, OK, "Save", true);
        createButton(parent, CANCEL, "Cancel", false);
    }
}
