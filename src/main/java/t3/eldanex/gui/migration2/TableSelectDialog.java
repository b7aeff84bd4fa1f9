/*
 * Dialog that shows the tables of a connection in a tree and returns the chosen one or, in
 * multi-select mode, several. The panel's selection handler stores the picked items and
 * re-evaluates the OK button, which is enabled only while something is selected. The table handler
 * confirms the dialog directly.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlTable;
import t3.utils.export.ui.TreeViewPanel;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.LayoutDataBuilder;

public class TableSelectDialog extends BaseDialog2 {
    private final VeltaVioEditor source;
    private final boolean multiSelect;

    private List selection;

    public TableSelectDialog(Shell parentShell, VeltaVioEditor source) {
        // Defaults to single selection.
        this(parentShell, source, false);
    }

    public TableSelectDialog(Shell parentShell, VeltaVioEditor source, boolean multiSelect) {
        super(parentShell);
        this.source = source;
        this.multiSelect = multiSelect;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Called once the buttons exist, so OK starts disabled while nothing is selected.
        updateOkButton();
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        TreeViewPanel panel = new TreeViewPanel(composite, SWT.NONE, multiSelect);
        panel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).size(600, 400).build());
        panel.bindConnection(source);
        panel.setSelectionHandler((Consumer<List>)items -> {
            selection = items;
            updateOkButton();
        });
        panel.setTableHandler((Consumer<SqlTable>)sel -> {
            // Confirms only when the stored selection is non-empty.
            if(!selection.isEmpty())
                okPressed();
        });
        return composite;
    }

    public SqlTable getSelectedItem() {
        // Returns null both before any selection and for an empty one, otherwise the first item.
        if(selection == null)
            return null;
        if(selection.isEmpty())
            return null;
        return (SqlTable)selection.get(0);
    }

    @SuppressWarnings("unchecked")
    public List getSelectedItems() {
        if(selection == null)
            return Collections.emptyList();
        // Returns a copy so callers cannot change the stored selection, or an empty list when
        // nothing was selected.
        return new ArrayList(selection);
    }

    private void updateOkButton() {
        Button okButton = getButton(Dialog.OK);
        if(okButton != null)
            okButton.setEnabled(!getSelectedItems().isEmpty());
    }

}
