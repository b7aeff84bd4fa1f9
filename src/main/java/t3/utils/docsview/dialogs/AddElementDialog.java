/*
 * Dialog for adding a new element. The constructor stores the target type in fieldType, and
 * openNamed records the parent path before opening. createDialogArea lets the base class build the
 * container and then adds the type and value inputs and a shell listener. When the capture
 * operation is enabled, it also adds a history checkbox with a note below the container. The
 * button bar offers "Add Element" as the default button, plus Cancel.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.capture.CaptureFlags;
import app.utils.FieldValueHandler;
import app.utils.document.FieldType;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class AddElementDialog extends FieldDialogBase {

    protected FieldType elementType;
    CaptureFlags operation;

    /**
     * operation must be non-null, because createDialogArea calls operation.getEnabled() without a
     * check.
     */
    public AddElementDialog(Shell parentShell, FieldValueHandler valueSource, FieldType elementType, CaptureFlags operation) {
        super(parentShell, valueSource);
        this.operation = operation;
        this.fieldType = elementType;
    }

    /**
     * parentPath is set before open so that it is in place when the dialog area is built; the
     * result is whatever open returns, such as the OK or Cancel code.
     */
    public int openNamed(String parentPath) {
        this.parentPath = parentPath;
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add Element");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        createTypeInput(container);
        createValueInput(container);

        // No listener is attached if the dialog has no shell yet.
        Shell shell = this.getShell();
        if (shell != null) {
            shell.addShellListener(new AddElementShellListener(this));
        }
        
        if(operation.getEnabled()){
            // The update controls are added to parent rather than container, so they sit below the
            // type and value grid in a one-column layout of their own.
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
            // Enabled only when read-only, verbose and sorted all hold. The initial tick follows
            // sorted alone.
            collectionHistory.setEnabled(operation.getReadOnly() && operation.getVerbose() && operation.getSorted());
            collectionHistory.setSelection(operation.getSorted());
            // The listener receives both this dialog and the checkbox, so it can read the box's
            // state each time it is toggled.
            collectionHistory.addSelectionListener(new PanelHistoryToggleListener(this, collectionHistory));

            Text info = new Text(updateControls, SWT.WRAP);
            info.setLayoutData(
                    LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
            info.setEditable(false);
            info.setBackground(parent.getBackground());
            info.setText("This may increase the time necessary to complete this operation.");
            // The note is greyed out under the same three-flag condition as the checkbox, so the
            // two always look the same.
            info.setEnabled(operation.getReadOnly() && operation.getVerbose() && operation.getSorted());
        }

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Add Element", true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }
}
