/*
 * A BaseDialog2 dialog that reports a saved task and offers to open the Task Viewer.
 * createDialogArea builds a two-column grid with the system information icon next to the message.
 * createButtonsForButtonBar adds an "Open Task Viewer" button under OK_ID and a Close button under
 * CANCEL_ID. Callers tell the two choices apart by the dialog's return code, and the order of the
 * buttons depends on the platform.
 */
package app.task.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A dialog to display a simple "Task saved - open viewer?" message.
 */
public class SavedTaskDialog extends BaseDialog2 {

    public SavedTaskDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void create() {
        // The title is set only after super.create(), because the JFace shell does not exist until
        // the base create has run.
        super.create();

        getShell().setText("Task saved");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The base dialog area is reused and given a filling, grabbing layout, so the message area
        // takes the extra space when the dialog is resized.
        Composite container = (Composite)super.createDialogArea(parent);
        container.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        container.setLayout(GridLayoutBuilder
                .withPlatformSpacing()
                .columns(2)
                .marginSize(10, 10)
                .build());

        // System images belong to the display, so the icon is only borrowed here and is never
        // disposed by this dialog.
        Image icon = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
        Label imageLabel = new Label(container, SWT.NONE);
        imageLabel.setImage(icon);
        // A 10-pixel left indent combines with the 10-pixel margin to set the icon apart from the
        // dialog edge.
        GridData gridData = LayoutDataBuilder
                .createDefault()
                .alignment(SWT.BEGINNING, SWT.CENTER)
                .indent(10, 0)
                .build();
        imageLabel.setLayoutData(gridData);

        Label messageLabel = new Label(container, SWT.NONE);
        // The blank line inside the text splits the confirmation from the question; the label
        // grabs horizontal space so the longer line has room.
        messageLabel.setText("Your Task was saved successfully.\n\nWould you like to open the Task Viewer now?");
        gridData = LayoutDataBuilder
                .createDefault()
                .grab(true, false)
                .alignment(SWT.BEGINNING, SWT.CENTER)
                .build();
        messageLabel.setLayoutData(gridData);

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Both branches mark Open as the default button. On Windows it comes first and Close
        // second; elsewhere Close comes first and Open last.
        if (Platform2.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
        }
        else {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
            createButton(parent, IDialogConstants.OK_ID, "Open Task Viewer", true);
        }
    }
}
