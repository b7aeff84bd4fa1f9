/*
 * Three-way prompt shown before a task is loaded over unsaved edits: save and continue, discard
 * and continue, or cancel. create attaches a listener to each button. The save and discard
 * listeners set the return code to OK, store an UnsavedChangesChoice in returnAction and close the
 * dialog, so callers read getReturnAction after the dialog returns.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog2;

public class UnsavedChangesDialog extends BaseDialog2 {
    /**
     * Stays null until a button listener assigns it.
     */
    UnsavedChangesChoice returnAction;

    public UnsavedChangesDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        super.create();
        // The buttons exist only after super.create builds the button bar, so the listeners are
        // attached afterwards.
        Button saveButton = getButton(IDialogConstants.OK_ID);
        // 12 is the id of the discard button
        Button discardButton = getButton(12);
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        saveButton.addSelectionListener(new SaveSelectionListener(this));
        discardButton.addSelectionListener(new DiscardSelectionListener(this));
        cancelButton.addSelectionListener(new DialogOkListener(this));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        getShell().setText("Load task");
        Label label = new Label(composite, SWT.NONE);
        label.setText("You have made unsaved changes to your task configuration. If you load a new task now, " +
                "those changes will be lost.\n\nWould you like to save your changes?");
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Windows puts Save first and Cancel last, other platforms reverse the order, and Save is
        // the default button on both.
        if(Platform2.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Save and continue", true);
            createButton(parent, 12, "Discard changes and continue", false);
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
            createButton(parent, 12, "Discard changes and continue", false);
            createButton(parent, IDialogConstants.OK_ID, "Save and continue", true);
        }
    }

    public UnsavedChangesChoice getReturnAction() {
        return returnAction;
    }

    /**
     * The button listeners set the return code before closing the dialog.
     */
    @Override
    public void setReturnCode(int code) {
        // Overriding here as public lets the listener classes in this package call it; the method
        // only delegates to the superclass.
        super.setReturnCode(code);
    }
}
