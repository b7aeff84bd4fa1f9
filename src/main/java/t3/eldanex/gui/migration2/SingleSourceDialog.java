/*
 * Dialog that lets the user pick one SQL source through a MappingPanel with no extra field panel.
 * The panel's selection listener keeps current up to date. OK is refused while that selection is
 * invalid, and the getters read the dataset, table and items from it once the dialog has closed.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlSource;
import app.utils.mongoimport.Dataset;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;

class SingleSourceDialog extends BaseDialog2 {
    private final ValueSpec source;

    private DatasetSelection current;

    private MappingPanel selector;

    public SingleSourceDialog(Shell parentShell, ValueSpec source) {
        super(parentShell);
        this.source = source;
    }

    @Override
    protected void afterCreate() {
        // Filling waits until the shell exists, then the shell is laid out again to fit the filled
        // panel.
        selector.populate(source);
        getShell().layout(true, false);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        selector = new MappingPanel(composite, SWT.NONE, source, null);
        selector.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        selector.setSelectionListener(sel -> current = sel);
        // Takes the initial selection so current is set before any listener call.
        current = selector.getCurrentSelection();
        return composite;
    }

    @Override
    protected void okPressed() {
        if(!current.isValid()) {
            Pair error = current.getValidationError();
            MessageDialogs.showInformation(getShell(), (String)error.getFirst(), (String)error.getSecond());
            return;
        }
        super.okPressed();
    }

    public Dataset getDataSource() {
        return current.getDataset();
    }

    public SqlSource getTable() {
        return current.getTable();
    }

    public List getItems() {
        return current.getItems();
    }
}
