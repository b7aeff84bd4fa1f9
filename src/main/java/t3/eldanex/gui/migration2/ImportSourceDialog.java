/*
 * Dialog that picks a SQL source for a nested import field, either as a new dataset or, when the
 * source has columns, by reusing an unused one. createDialogArea builds a MappingPanel, plus a
 * reuse tab when columns exist. afterCreate fills the panel from the source, and selectPanel
 * tracks the current selection. okPressed validates that selection and copies the chosen panel's
 * sanitized name and field type into resultText and resultKind, which callers read through the
 * getters after the dialog closes.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlSource;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.NameSanitizer;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;

class ImportSourceDialog extends BaseDialog2 {
    private final ValueSpec source;

    private DatasetSelection current;

    private MappingPanel selector;

    private UnusedDatasetsComposite reusePanel;

    TabFolder2 tabFolder;

    CTabItem newTab;

    boolean accepted = true;

    /**
     * Set by the reuse panel's callback whenever a mapping is picked there; stays null if none is
     * picked.
     */
    private FieldMapping reusedDataset = null;

    /**
     * Starts as NESTED_OBJECT and is replaced by the chosen panel's type only when OK succeeds.
     */
    private FieldAddMode resultKind;

    private String resultText;

    private FieldNameEditor nameInput;

    private final ReservedNameEntry options;

    public ImportSourceDialog(Shell parentShell, ValueSpec source, ReservedNameEntry options) {
        super(parentShell);
        this.source = source;
        this.options = options;
        resultKind = FieldAddMode.NESTED_OBJECT;
    }

    @Override
    protected void afterCreate() {
        // Runs once the widgets exist; the shell is laid out again so the filled panel gets its
        // size.
        selector.populate(source);
        getShell().layout(true, false);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        // Without source columns there is nothing to reuse, so the mapping panel sits directly in
        // the dialog with no tabs.
        if(source.getColumns().isEmpty()) {
            selector = new MappingPanel(composite, SWT.NONE, source, c -> new NestedObjectPanel(c, SWT.NONE, options));
            nameInput = ((NestedObjectPanel)selector.getCustomPanel()).getFieldsPanel();
            nameInput.setChangeListener(s -> updateOkButton());
            selector.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
            selector.setSelectionListener(this::selectPanel);
        } else {
            // New dataset / reuse dataset tabs
            tabFolder = new TabFolder2(composite, false);
            selector = new MappingPanel(tabFolder, SWT.NONE, source, c -> new NestedObjectPanel(c, SWT.NONE, options));
            nameInput = ((NestedObjectPanel)selector.getCustomPanel()).getFieldsPanel();
            nameInput.setChangeListener(s -> updateOkButton());
            selector.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
            selector.setSelectionListener(this::selectPanel);
            newTab = tabFolder.addTab("New Dataset", selector);
            // The reuse tab offers the source's columns; picking one stores its mapping in
            // reusedDataset.
            reusePanel = new UnusedDatasetsComposite(tabFolder, source.getColumns(), mapping -> reusedDataset = mapping, options);
            tabFolder.addTab("Reuse Dataset", reusePanel);
            tabFolder.addSelectionListener(new RadioSelectionListener(this));
        }
        // Applies the panel's initial selection so current is set before OK can be pressed.
        selectPanel(selector.getCurrentSelection());
        return composite;
    }

    private void selectPanel(DatasetSelection sel) {
        current = sel;
        // A selected table pre-fills the nested name with its sanitized column; a selection
        // without a table leaves the name as it is.
        if(current.getTable() != null)
            ((NestedObjectPanel)selector.getCustomPanel()).setNestedName(NameSanitizer.sanitize(current.getTable().getColumn()));
    }

    @Override
    protected void okPressed() {
        // For an invalid selection the pair supplies the message box title and text, and the
        // dialog stays open.
        if(!current.isValid()) {
            Pair error = current.getValidationError();
            MessageDialogs.showInformation(getShell(), (String)error.getFirst(), (String)error.getSecond());
            return;
        }
        NestedObjectPanel panel;
        // Name and type come from the new-dataset panel unless the reuse tab is showing, in which
        // case its preview panel is read.
        if(source.getColumns().isEmpty()) {
            panel = (NestedObjectPanel)selector.getCustomPanel();
        } else if(tabFolder.getSelection() == newTab) {
            panel = (NestedObjectPanel)selector.getCustomPanel();
        } else {
            panel = reusePanel.getPreview();
        }
        resultText = NameSanitizer.sanitize(panel.getNestedName());
        resultKind = panel.getSelectedType();
        super.okPressed();
    }

    private void updateOkButton() {
        Button okButton = getButton(Dialog.OK);
        // The button is null until the button bar exists; OK needs a valid, non-empty field name.
        if(okButton != null)
            okButton.setEnabled(nameInput.isValid() && !nameInput.getNameText().getText().isEmpty());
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

    public FieldAddMode getResultKind() {
        return resultKind;
    }

    public String getResultText() {
        return resultText;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public FieldMapping getReusedDataset() {
        return reusedDataset;
    }
}
