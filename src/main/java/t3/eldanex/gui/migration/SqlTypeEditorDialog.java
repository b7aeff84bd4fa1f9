/*
 * Dialog for viewing and editing the SQL types of one database format at a time, chosen from the
 * keys of a map from format to type registry. createDialogArea builds a format combo, a toolbar
 * with add, remove and reset actions, and a three-column table. The label, editing and listener
 * helpers all receive this dialog and work through its fields. The table is filled from the
 * selected format's registry, and reloadSqlTypes refills it from whichever format the combo now
 * shows. Table selection drives updateButtonStates, so createDialogArea must run before either of
 * these methods.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.veltavio.SqlFormat;
import app.utils.Platform2;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.EnumCombo;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.sqlexport.ExportObjectRef;
import t3.utils.sqlexport.SqlTypeRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class SqlTypeEditorDialog extends BaseDialog2 {
    /**
     * Registry per SQL format; its key set supplies the combo entries and the selected key picks
     * the rows shown.
     */
    Map<SqlFormat, SqlTypeRegistry> databases;
    /**
     * Format preselected in the combo when the dialog area is built.
     */
    SqlFormat sqlFormat;
    FocusableTableViewer tableViewer;
    private ToolItem removeItem;
    private ToolItem resetItem;
    /**
     * Returned as-is by getCustomSqlTypes, so every holder of the reference sees the same list.
     */
    final List<ExportObjectRef> customSqlTypes = new ArrayList<>();
    EnumCombo<SqlFormat> databaseCombo;

    public SqlTypeEditorDialog(Shell parentShell, Map<SqlFormat, SqlTypeRegistry> databases, SqlFormat sqlFormat) {
        super(parentShell);
        setTitle("Edit SQL types");
        this.databases = databases;
        this.sqlFormat = sqlFormat;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().columns(2).spacing(10, 15).build());
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(4, 4).create());
        Label label = new Label(composite, SWT.WRAP);
        label.setText("SQL database: ");
        label.setLayoutData(LayoutDataBuilder.fillDefaults().span(1, 1).grab(false, false).create());
        // Entries come from the map keys in the map's iteration order and are labelled by each
        // format's display name; the change listener receives this dialog so it can reach the
        // combo and table.
        databaseCombo = new EnumCombo<>(composite, new ArrayList<>(databases.keySet()), sqlFormat, SqlFormat::getDisplayName);
        databaseCombo.addChangeListener(new FormatChangeListener(this));
        databaseCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 16777216).span(1, 1).grab(true, false).create());
        Composite composite_1 = new Composite(container, SWT.NONE);
        composite_1.setLayout(GridLayoutBuilder.create().columns(2).spacing(-1, 15).build());
        // The 520 by 400 hint sets the preferred size of the area that holds the toolbar and the
        // table.
        composite_1.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(4, 4).hint(520, 400).create());
        ToolBar toolBar = new ToolBar(composite_1, SWT.FLAT | SWT.RIGHT);
        if (Platform2.isMac()) {
        }
        toolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().span(2, 1).grab(false, false).create());
        ToolItem addNewDoc = new ToolItem(toolBar, SWT.PUSH | SWT.FLAT);
        addNewDoc.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addNewDoc.setText("Add custom SQL type");
        addNewDoc.addSelectionListener(new AddRowSelectionListener(this));
        removeItem = new ToolItem(toolBar, SWT.PUSH | SWT.FLAT);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        removeItem.setText("Remove custom SQL type");
        removeItem.addSelectionListener(new RemoveSelectedListener(this));
        // Remove and reset start disabled; updateButtonStates may enable them once a row is
        // selected.
        removeItem.setEnabled(false);
        resetItem = new ToolItem(toolBar, SWT.PUSH | SWT.FLAT);
        resetItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        resetItem.setText("Reset to default SQL type");
        resetItem.addSelectionListener(new ResetSelectionListener(this));
        resetItem.setEnabled(false);
        Composite composite_3 = new Composite(composite_1, SWT.NONE);
        composite_3.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, true).span(2, 1).create());
        Table table = (Table)WidgetFactory2.toolBarFactory.createTable(composite_3);
        TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
        tblclmnNewColumn.setText(" ");
        TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
        tblclmnNewColumn_1.setText("Source Type");
        TableColumn tblclmnNewColumn_2 = new TableColumn(table, SWT.NONE);
        tblclmnNewColumn_2.setText("SQL Type");
        // The column layout shares the available width by weights 2:4:4, so a 500-pixel area gives
        // about 100, 200 and 200 pixels; the setWidth calls only give starting widths.
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(tblclmnNewColumn, new ColumnWeightData(2));
        tableColumnLayout.setColumnData(tblclmnNewColumn_1, new ColumnWeightData(4));
        tableColumnLayout.setColumnData(tblclmnNewColumn_2, new ColumnWeightData(4));
        tblclmnNewColumn.setWidth(100);
        tblclmnNewColumn_1.setWidth(180);
        tblclmnNewColumn_2.setWidth(180);
        composite_3.setLayout(tableColumnLayout);
        tableViewer = new FocusableTableViewer(table);
        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, tblclmnNewColumn);
        TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, tblclmnNewColumn_1);
        TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, tblclmnNewColumn_2);
        // The focus cell manager tracks the focused cell, and the activation strategy decides when
        // that cell's editor opens.
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer, new FocusCellProvider(tableViewer));
        tableViewer.setFocusCellManager(focusCellManager);
        ColumnEditorActivation activationStrategy = new ColumnEditorActivation(tableViewer);
        TableViewerEditor.create(tableViewer, focusCellManager, activationStrategy, 40);
        // The first column is display-only; the source type and SQL type columns also get editing
        // support, each given this dialog and the viewer.
        tableViewerColumn.setLabelProvider(new DefaultLabelProvider(this));
        tableViewerColumn_1.setLabelProvider(new SqlTypeLabelProvider(this));
        tableViewerColumn_1.setEditingSupport(new SqlTypeEditingSupport(this, tableViewer));
        tableViewerColumn_2.setLabelProvider(new SqlStatementLabelProvider(this));
        tableViewerColumn_2.setEditingSupport(new SqlValueEditingSupport(this, tableViewer));
        // Every selection change re-evaluates which toolbar actions apply to the selected row.
        tableViewer.addSelectionChangedListener(e -> updateButtonStates());
        tableViewer.setContentProvider(new ArrayContentProvider());
        // Input is an array snapshot of the registry's objects for the combo's current format, so
        // objects added to the registry later appear only after the input is set again, as
        // reloadSqlTypes does.
        tableViewer.setInput(databases.get(databaseCombo.getSelectedValue()).getAllObjects().toArray());
        return container;
    }

    /**
     * Looks only at the first selected element: reset is enabled when its object carries a custom
     * string, and removal when it is not a default type. With no selection both are disabled.
     * Example: selecting a default type whose string was customised enables reset but not remove.
     */
    final void updateButtonStates() {
        if (!tableViewer.getSelection().isEmpty()) {
            ExportObjectRef selectedType = (ExportObjectRef)tableViewer.getStructuredSelection().getFirstElement();
            resetItem.setEnabled(selectedType.getObject().hasCustomString());
            removeItem.setEnabled(!selectedType.isDefaultType());
        }
        else {
            resetItem.setEnabled(false);
            removeItem.setEnabled(false);
        }
    }

    /**
     * Replaces the table rows with the objects of the format now selected in the combo; the map
     * must hold a registry for that format, otherwise the lookup yields null and the call fails.
     */
    protected void reloadSqlTypes() {
        tableViewer.setInput(databases.get(databaseCombo.getSelectedValue()).getAllObjects().toArray());
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller are visible to this
     * dialog.
     */
    public List<ExportObjectRef> getCustomSqlTypes() {
        return customSqlTypes;
    }

    // only an OK button is offered
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
    }
}
