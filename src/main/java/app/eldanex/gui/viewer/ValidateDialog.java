/*
 * A JSON input dialog whose button bar adds Validate and Format JSON buttons, a word wrap checkbox
 * and a Clear button ahead of Cancel and OK. Its editor sits in a container with its own margins.
 * Blank input is accepted without reaching the parent's JSON validation.
 */
package app.eldanex.gui.viewer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.datefilter.JsonInputDialog;
import t3.utils.widgets.GridLayoutBuilder;

public class ValidateDialog extends JsonInputDialog {
    public ValidateDialog(Shell parent, int ds, int ss) {
        super(parent, ds, ss);
    }

    @Override
    protected void createEditor() {
        super.createEditor();
        // Both margin sizes are 0; the margins are 8 on three sides and 0 on the last.
        editorContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(8, 8, 8, 0).build());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Ids 101 and 100 go to the inherited button handling; the Cancel and OK buttons below use
        // 1 and 0, which are the standard JFace Cancel and OK ids.
        createButton(parent, 101, "Validate", false);
        createButton(parent, 100, "Format JSON", false);
        ((GridLayout) parent.getLayout()).numColumns++;
        // 32 is SWT.CHECK, so this is a checkbox; its starting state is taken from the editor's
        // current word wrap setting.
        wordWrapCheckbox = new Button(parent, 32);
        wordWrapCheckbox.setText("Enable word wrap");
        wordWrapCheckbox.addSelectionListener(new TourNextListener(this));
        wordWrapCheckbox.setSelection(editor.isWordWrap());
        addSpacer(parent);
        // Clear gets an extra listener on top of the inherited button handling.
        createButton(parent, 3, "Clear", false).addSelectionListener(new InsertTemplateListener(this));
        createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
        createButton(parent, 0, okLabel, true);
    }

    @Override
    protected boolean validateJson(String text) {
        // Blank or whitespace-only text counts as valid, so an empty editor can be confirmed.
        if ((StringUtils.isBlank(text))) return true;
        return super.validateJson(text);
    }
}
