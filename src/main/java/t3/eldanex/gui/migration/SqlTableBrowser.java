/*
 * Presents a mapping schema as a master-detail split: a name-sorted list of SQL tables on the
 * left, and on the right one SqlColumnsTable per table, stacked so that only one is visible at a
 * time. Callers set the schema and the record source, then call reload, which rebuilds the list
 * and every detail panel. Selecting a table, whether by the user or through showTable, fills that
 * table's panel from the record source's table data and brings it to the top.
 */
package t3.eldanex.gui.migration;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableData;
import t3.utils.sqlexport.model.TableRef;

public class SqlTableBrowser extends t3.utils.widgets.ResizableSashForm {

    private RecordStatements dataSource;
    private MappingSchema database;

    private TableViewer tableViewer;
    private TableColumn tableColumn;
    private Composite detailContainer;
    private Composite detailHost;
    private StackLayout detailStack;
    /**
     * Replaced by a fresh map each time the detail area is rebuilt, so lookups only find panels
     * from the latest reload.
     */
    private Map<TableRef, SqlColumnsTable> detailPanels;

    public SqlTableBrowser(Composite parent, int style) {
        super(parent, style);
        setSashWidth(t3.utils.widgets.SwtUtils.scaleX(5));

        detailPanels = new HashMap<>();

        Composite left = new Composite(this, SWT.NONE);
        left.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().margins(0, 1, 1, 0).build());
        left.addPaintListener(e -> t3.utils.widgets.SwtUtils.drawBorder(e.gc, left, true, false, false, true));
        MappingTableComposite tableComposite = new MappingTableComposite(left, SWT.NONE);
        tableComposite.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        tableViewer = tableComposite.getViewer();
        tableViewer.getTable().setLinesVisible(false);
        tableViewer.getTable().setHeaderVisible(true);

        // Every selection change, including the one made by selectTable, goes through
        // showSelectedTable, which reveals no particular column.
        tableViewer.addSelectionChangedListener(e -> showSelectedTable());

        tableColumn = tableComposite.getMainColumn();
        tableComposite.setLabelProvider(new TableIconLabelProvider(this));

        // detail
        detailContainer = new Composite(this, SWT.DOUBLE_BUFFERED);
        detailContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().margins(1, 0, 1, 0).build());
        detailContainer.addPaintListener(e -> t3.utils.widgets.SwtUtils.drawBorder(e.gc, detailContainer, true, false, true, false));
        resetDetailArea();

        // The table list gets one fifth of the width and the detail area four fifths.
        setWeights(new int[] { 1, 4 });
    }

    private void showSelectedTable() {
        Object item = tableViewer.getStructuredSelection().getFirstElement();
        if (item instanceof TableRef) {
            showTableDetail((TableRef) item, null);
        }
    }

    /**
     * Disposing the old host also disposes every panel created in it, which is why the map is
     * replaced at the same time.
     */
    private void resetDetailArea() {
        detailPanels = new HashMap<>();

        if (detailHost != null && !detailHost.isDisposed()) {
            detailHost.dispose();
        }
        detailHost = new Composite(detailContainer, SWT.NONE);
        detailHost.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        detailStack = new StackLayout();
        detailHost.setLayout(detailStack);
    }

    public void setDatabase(MappingSchema database) {
        this.database = database;
    }
    public void setDataSource(RecordStatements dataSource) {
        this.dataSource = dataSource;
    }

    public void reload() {
        // Without a schema the list is empty and the header shows a count of 0.
        List<TableRef> tables = Collections.emptyList();
        if (database != null) {
            tables = database.getTables();
        }
        Comparator<TableRef> ordering = Comparator.comparing(TableRef::getName);
        Object[] input = tables.stream().sorted(ordering).toArray();
        tableViewer.setInput(input);

        tableColumn.setText("SQL Tables (" + input.length + ")");

        resetDetailArea();
        // A panel is created for every table up front and added to the stack without being shown.
        for (TableRef table : tables) {
            createDetailPanel(table);
        }
        // If a table is still selected after the new input, its new panel is filled and shown.
        showSelectedTable();
    }

    public void showTable(TableRef table, ColumnRef key) {
        selectTable(table);

        ColumnRef col = key;
        if (col == null) {
            // When no column is given, the table's primary key is revealed.
            col = table.getPrimaryKey();
        }
        showTableDetail(table, col);
    }

    private void selectTable(TableRef selectedTable) {
        tableViewer.setSelection(new StructuredSelection(selectedTable), true);
    }

    private void showTableDetail(TableRef table, ColumnRef key) {
        SqlColumnsTable childPanel = detailPanels.get(table);

        // Tables outside the last reload have no panel and are ignored.
        if (childPanel != null) {
            // The record source must be set before any table is shown; a table with no entry is
            // passed null data.
            Map<TableRef, TableData> data = dataSource.getTableData();
            // Redraw is suspended while the panel is refilled, and the finally block restores it
            // even if filling throws.
            detailContainer.setRedraw(false);
            try {
                childPanel.setSource(table, data.get(table));
                childPanel.revealColumn(key);

                // The relayout happens only when a different panel comes to the top, since
                // StackLayout shows the new topControl only after layout.
                if (detailStack.topControl != childPanel) {
                    detailStack.topControl = childPanel;
                    detailContainer.layout(true, true);
                }
            } finally {
                detailContainer.setRedraw(true);
            }
        }
    }

    private void createDetailPanel(TableRef table) {
        SqlColumnsTable detail = new SqlColumnsTable(detailHost);
        detailPanels.put(table, detail);
    }

}
