/*
 * Information dialog offering to turn on collection history, with two checkboxes for recording
 * deletions and updates. Its button indices are the OPTION constants that
 * CollectionHistoryHelper.showEnableDialog switches on. The Enable button is disabled whenever
 * both boxes are unchecked. The record flags are read from the boxes when the dialog area is
 * built.
 */
package app.collection.history.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ButtonLabelMessageDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class EnableHistoryDialog extends ButtonLabelMessageDialog {

    /**
     * Button indices follow the label array order passed to the superclass: 0 is Enable and 1 is
     * Don't enable, and Enable is the default button.
     */
    public static final int OPTION_ENABLE = 0;
    public static final int OPTION_DONT_ENABLE = 1;

    private static final String ENABLE_LABEL = "Enable";
    private static final String DONT_ENABLE_LABEL = "Don't enable";

    private static final String title = "Enable Collection History";

    private static final char BULLET = 0x2022;
    private static final String message = "You can restore documents that you have updated or deleted "
            + "using the Docuvault user interface with Collection History, located in the connection tree."
            + "\n\n"
            + "To manage Collection History settings:"
            + "\n "+ BULLET +" Use Preferences to apply global settings"
            + "\n "+ BULLET +" Use Connection Manager to apply settings for individual connections";

    boolean recordDeletion;
    boolean recordUpdate;

    public EnableHistoryDialog(final Shell shell) {
        super(shell,
                title,
                null,
                message,
                MessageDialog.INFORMATION,
                new String[]{ENABLE_LABEL,DONT_ENABLE_LABEL},
                OPTION_ENABLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);

        container.setLayoutData(LayoutDataBuilder.create()
                .alignment(4, 4)
                .grab(true, true)
                .build());

        container.setLayout(
                GridLayoutBuilder.create()
                        .columns(1)
                        .equalWidthColumns(false)
                        .build());

        // The checkbox body is added to parent rather than to the returned container.
        final Composite body = new Composite(parent, SWT.NONE);
        body.setLayoutData(LayoutDataBuilder.create()
                .alignment(4, 4)
                .grab(true, true)
                .build());
        body.setLayout(
                GridLayoutBuilder.create()
                        .columns(1)
                        .build());

        final Button recordDeletion_ = new Button(body, SWT.CHECK);
        recordDeletion_.setText("Record document deletion");
        // Both boxes start checked, so a user who just presses Enable records deletions and
        // updates.
        recordDeletion_.setSelection(true);

        final Button recordUpdate_ = new Button(body, SWT.CHECK);
        recordUpdate_.setText("Record document update");
        recordUpdate_.setSelection(true);

        // The two boxes get different listener classes, each given this dialog and both buttons.
        recordDeletion_.addSelectionListener(new ApplyModeListener(this, recordDeletion_, recordUpdate_));
        recordUpdate_.addSelectionListener(new ApplyAllListener(this, recordDeletion_, recordUpdate_));

        // The fields take the boxes' selection at construction time, which is true for both.
        this.recordDeletion = recordDeletion_.getSelection();
        this.recordUpdate = recordUpdate_.getSelection();

        return container;
    }

    /**
     * Looks buttons up by label, so the labels here must match the ones given to the superclass.
     * With both boxes off, Enable is disabled and focus moves to Don't enable.
     */
    final void updateEnableButton(Button recordDeletion, Button recordUpdate) {
        if (!recordDeletion.getSelection() && !recordUpdate.getSelection()) {
            getButtonByLabel(ENABLE_LABEL).setEnabled(false);
            getButtonByLabel(DONT_ENABLE_LABEL).setFocus();

        } else {
            getButtonByLabel(ENABLE_LABEL).setEnabled(true);
        }
    }

    public boolean isRecordDeletion() {
        return recordDeletion;
    }

    public boolean isRecordUpdate() {
        return recordUpdate;
    }
}
