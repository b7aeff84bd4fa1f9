/*
 * Shows comparison results as a sortable table with one row per result: two document count columns
 * first, then one column per effective match field of the comparison configuration. Header clicks
 * go through sortByColumn, which keeps the shared sortColumn state and sets the viewer comparator.
 * The Show Documents button and the keyboard shortcut both end in openSelectedItem. That method
 * hands the first selected FieldMapping, both connections and the configuration to a
 * MultipleMatchDialog. The table stays empty until setInput supplies the rows.
 */
package app.compare.ui;

import java.util.Collection;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.compare.FieldMapping;
import app.compare.FieldMatchRule;
import t3.compare.ui.ComparisonResultsTab;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ArrayUtils2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.datefilter.StringEscaper;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.uuid.BsonUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * The field columns are created only while the constructor runs, so they reflect the match field
 * list as it was at that moment.
 */
public class ComparePanel extends Composite {

    /**
     * The comparison context.
     */
    private final ComparisonResultsTab context;


    /**
     * The table.
     */
    Table table;

    /**
     * The table viewer.
     */
    TableViewer viewer;

    /**
     * Show documents button.
     */
    final Button showDocumentsButton;

    /**
     * The current sort column.
     */
    TableColumn sortColumn = null;

    /**
     * The raw JSON converter.
     */
    BsonUtils jsonConverter = new BsonUtils();
    /**
     * The source connection.
     */
    private Connection3 sourceConnection;
    /**
     * The target connection.
     */
    private Connection3 targetConnection;

    /**
     * The connections are kept only to pass to the match dialog. The table is built before the
     * button, so its composite takes the first of the two grid cells and the button the second.
     */
    public ComparePanel(Connection3 source, Connection3 target, Composite parent, ComparisonResultsTab context) {
        super(parent, SWT.NONE);

        this.sourceConnection = source;
        this.targetConnection = target;
        this.context = context;

        final GridLayout layout = GridLayoutBuilder.withPlatformSpacing()
                .columns(2).equalWidthColumns(false)
                .margins(8, 8, 5, 8)
                .build();
        this.setLayout(layout);

        this.buildTable();

        showDocumentsButton = new Button(this, SWT.PUSH);
        showDocumentsButton.setText("Show Documents");
        // Starts disabled; nothing in this class enables it.
        showDocumentsButton.setEnabled(false);
        showDocumentsButton.setLayoutData(LayoutDataBuilder.create()
                .span(SWT.CENTER, SWT.TOP).build());
        showDocumentsButton.addSelectionListener(new ShowDocumentsListener(this));
    }

    public void onDetach() {
    }

    /**
     * A click on a new column starts an ascending sort by count, source or target as bySource
     * selects. Repeated clicks on the same column step through the directions until none is left,
     * and then the sort is cleared.
     */
    void sortByColumn(TableColumn column, boolean bySource) {
        if (this.sortColumn != column) {
            // New column is activated
            this.sortColumn = column;
            // Set sort indicator to ascending
            table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(SWT.UP));
            // Activate new column
            table.setSortColumn(sortColumn);
            // Set sort comparator
            viewer.setComparator(new KeyCountComparator(this, bySource));
        } else {
            /*
             * Cycle through the sort directions; the sort is removed once no
             * direction is left.
             */
            int sortState = SwtUtils.mirrorAlignmentForPlatform(table.getSortDirection());
            // The direction is passed through mirrorAlignmentForPlatform before nextAlignment
            // steps it, and passed through it again before it is stored.
            int nextState = SwtUtils.nextAlignment(sortState);
            table.setSortDirection(SwtUtils.mirrorAlignmentForPlatform(nextState));

            // Clearing sortColumn along with the table and the comparator means the next click on
            // any column takes the first branch again and restarts at ascending.
            if (table.getSortDirection() == SwtUtils.mirrorAlignmentForPlatform(SWT.NONE)) {
                table.setSortColumn(null);
                viewer.setComparator(null);
                this.sortColumn = null;
            }
        }

        // Re-sorts the rows with the comparator now set, or shows them in input order when it was
        // cleared.
        viewer.refresh();
    }

    private void buildTable() {
        final Composite comp = new Composite(this, SWT.NONE);
        comp.setLayoutData(LayoutDataBuilder.create()
                .span(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // The table sits alone in its own composite because the TableColumnLayout set on that
        // composite sizes the columns of the table inside it.
        table = (Table) WidgetFactory2.tableFactory.createTable(comp);

        final TableColumn sourceColumn = new TableColumn(table, SWT.NONE);
        sourceColumn.setText("# Source Documents");
        sourceColumn.addSelectionListener(new SourceColumnSortListener(this, sourceColumn));

        final TableColumn targetColumn = new TableColumn(table, SWT.NONE);
        targetColumn.setText("# Target Documents");
        targetColumn.addSelectionListener(new TargetColumnSortListener(this, targetColumn));

        // Field columns follow the two count columns in match-list order. The array index ties
        // each header to its field here and again when the viewer columns are added.
        final TableColumn[] columns = new TableColumn[context.getConfigData().getEffectiveMatchFields().size()];

        for (int i = 0; i < columns.length; ++i) {
            FieldMatchRule column = context.getConfigData().getEffectiveMatchFields().get(i);

            columns[i] = new TableColumn(table, SwtUtils.mirrorAlignmentForPlatform(
                    SWT.NONE));
            columns[i].setText(StringEscaper.TextEscaper.escape(column.fieldName));
            columns[i].addSelectionListener(new ColumnSortListener(this, columns[i], column));
        }

        final TableColumnLayout comparisonLayout = new TableColumnLayout();
        // Every column gets weight 1, so the width is split evenly; with three match fields, each
        // of the five columns takes a fifth.
        comparisonLayout.setColumnData(sourceColumn, new ColumnWeightData(1));
        comparisonLayout.setColumnData(targetColumn, new ColumnWeightData(1));

        for (TableColumn column : columns) {
            comparisonLayout.setColumnData(column, new ColumnWeightData(1));
        }

        comp.setLayout(comparisonLayout);

        viewer = new FocusableTableViewer(this.table);

        final TableViewerColumn sourceViewerColumn = new TableViewerColumn(viewer, sourceColumn);
        final TableViewerColumn targetViewerColumn = new TableViewerColumn(viewer, targetColumn);
        sourceViewerColumn.setLabelProvider(new SourceCountLabelProvider(this));
        targetViewerColumn.setLabelProvider(new TargetCountLabelProvider(this));

        // Reads the match field list by index again, so it must still hold the same fields in the
        // same order as when the headers were made.
        for (int i = 0; i < columns.length; ++i) {
            FieldMatchRule column = context.getConfigData().getEffectiveMatchFields().get(i);
            final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, columns[i]);
            viewerColumn.setLabelProvider(new FieldLabelProvider(this, column));
        }

        // Each element of the collection passed to setInput becomes one row.
        viewer.setContentProvider(new ArrayContentProvider());

        this.table.addSelectionListener(new EnableOnSelectionListener(this));

        // The shortcut calls the same openSelectedItem that the Show Documents button reaches.
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.newBuilder(ShortcutBinder.plainKeyMatcher())
                .onInvoke(this::openSelectedItem);
        this.table.addKeyListener(ShortcutListeners.keyListener(shortcuts));

        this.table.addMouseListener(new DoubleClickListener(this));

        this.table.addFocusListener(new ComparePanelFocusListener(this));
    }

    public void setInput(Collection results) {
        this.viewer.setInput(results);
    }

    /**
     * Acts only on the first selected row. It returns with nothing opened when the feature check
     * fails, when nothing is selected, or when the row is not a FieldMapping.
     */
    final void openSelectedItem() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.COMPARE_AND_SYNC))
            return;

        final TableItem[] selection = this.table.getSelection();

        if (ArrayUtils2.isNullOrEmpty(selection))
            return;

        if (selection[0].getData() instanceof FieldMapping) {
            FieldMapping matchSource = (FieldMapping) selection[0].getData();
            MultipleMatchDialog dialog = new MultipleMatchDialog(this.getShell());
            dialog.setMatchSource(matchSource);
            dialog.setLeftSource(sourceConnection);
            dialog.setRightSource(targetConnection);
            dialog.setMatchOptions(context.getConfigData());
            dialog.open();
        }
    }
}
