/*
 * Editor dialog for a custom SQL query whose Add button fetches the query's result metadata in the
 * background. On success it turns the query into a new import unit on the owner tab. The dialog
 * closes only once the unit has been added, and the button bar puts a word-wrap checkbox before
 * Add and Cancel.
 */
package t3.eldanex.gui.migration2;

import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FutureUtils;
import app.utils.mongoimport.ImportConfig;
import t3.utils.docsview.editors.MultilineEditorDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;
import t3.utils.editor.LogLanguage;

class SqlQueryDialog extends MultilineEditorDialog {
    final MigrationFromSqlTab owner;

    SqlQueryDialog(MigrationFromSqlTab owner, Shell parentShell, String initialText, LogLanguage language,
                   boolean disableEmptyText, String statusLabel) {
        super(parentShell, initialText, language, disableEmptyText, statusLabel);
        this.owner = owner;
    }

    @Override
    protected void okPressed() {
        // super.okPressed is not called, because closing waits for the asynchronous metadata
        // fetch.
        String query = editor.getText().trim();
        // The fetch gets no tables and just this query; if the future fails, the error is only
        // logged and the dialog stays open.
        FutureUtils.addCallbackDirect(owner.fetchTableSchemas(Collections.emptyList(), Collections.singletonList(query)),
                r -> SwtUtils.runIfNotPending(owner, () -> {
                    try {
                        ImportConfig unit = owner.createUnitForQuery(query);
                        owner.job.addUnit(unit);
                        owner.unitViewer.refresh();
                        owner.refreshTitle2();
                        close();
                    } catch (Exception t) {
                        MessageDialogs.showError(getShell(), "Error while setting up import unit", t);
                    }
                }), Logger::error);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns++;
        wordWrapButton = new Button(parent, SWT.CHECK);
        wordWrapButton.setText("Enable word wrap");
        wordWrapButton.addSelectionListener(new ActionSelectionListener(this));
        wordWrapButton.setSelection(editor.isWordWrap());
        addSpacerRow(parent);
        okButton = createButton(parent, IDialogConstants.OK_ID, "Add", true);
        if (requiresInput) {
            okButton.setEnabled(false);
        }

        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public String getName2() {
        return "CustomSqlQueryDialog"; //$NON-NLS-1$
    }
}
