/*
 * Asks a question in a message dialog and, when the capture flags are enabled, adds a check box to
 * the button bar. The check box writes its state straight back into the shared CaptureFlags
 * object.
 */
package app.utils.docsview;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.capture.CaptureFlags;
import t3.utils.widgets.LayoutDataBuilder;
import org.eclipse.swt.events.SelectionListener;

public class ConfirmDialog extends MessageDialog {

    CaptureFlags options;

    public ConfirmDialog(Shell parentShell, String dialogTitle, String dialogMessage, String[] buttonLabels, CaptureFlags options) {
        // No custom image is passed, and index 0 makes the first entry of buttonLabels the default
        // button.
        super(parentShell, dialogTitle, null, dialogMessage, MessageDialog.QUESTION, buttonLabels, 0);
        this.options = options;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());

        if (this.options.getEnabled()) {

            Button button = new Button(parent, SWT.CHECK);
            // The box appears whenever the flags are enabled, but it can only be changed when
            // read-only, verbose and hidden are all set.
            button.setEnabled(this.options.getReadOnly() && this.options.getVerbose() && this.options.getHidden());
            button.setSelection(this.options.getHidden());
            button.setText("Add documents deleted through this operation to Collection History.");
            button.setLayoutData(LayoutDataBuilder.create().build());
            button.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> this.options.setHidden(button.getSelection())));
        }

        (new Label(parent, SWT.NONE)).setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

        GridLayout gridLayout = (GridLayout)parent.getLayout();
        // Two columns are added for the check box and the spacer before super adds one column for
        // each button it creates.
        gridLayout.numColumns += 2;
        gridLayout.makeColumnsEqualWidth = false;

        super.createButtonsForButtonBar(parent);

    }
}
