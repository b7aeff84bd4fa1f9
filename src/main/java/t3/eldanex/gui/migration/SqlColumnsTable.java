package t3.eldanex.gui.migration;

import java.util.Collections;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import app.utils.gui.ColorUtil;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.TableData;
import t3.utils.sqlexport.model.TableRef;

/**
 * The rows of one SQL table of the preview, one column per table column; the selected column is
 * highlighted.
 */
class SqlColumnsTable extends Composite {

    private final TableViewer viewer;
    private final TableColumnLayout layout = new TableColumnLayout();
    /**
     * Compared by identity to decide whether the columns must be rebuilt.
     */
    private TableRef table;
    /** The column shown highlighted; CellValueLabelProvider reads it. */
    ColumnRef selectedColumn;

    SqlColumnsTable(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
        viewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
    }

    /**
     * Shows the rows of the table; the columns are built again when the table changes.
     */
    public void setSource(TableRef table, TableData data) {
        // Identity check: a distinct TableRef rebuilds the columns even if it describes the same
        // table.
        if (this.table != table) {
            this.table = table;
            for (TableColumn column : viewer.getTable().getColumns()) {
                column.dispose();
            }
            Color primary = ColorUtil.rgb(68, 128, 234);
            Color deleted = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
            Color selection = ColorUtil.editorSelectionBackground();
            // One viewer column per table column, in table order, so a column's index matches its
            // position in table.getColumns().
            for (ColumnRef column : table.getColumns()) {
                TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
                viewerColumn.getColumn().setText(column.getName());
                viewerColumn.setLabelProvider(new CellValueLabelProvider(this, column, primary, deleted, selection));
                // Every column gets weight 1 and a minimum width of 80 pixels, so they share the
                // width equally.
                layout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(1, 80));
            }
            // The layout is redone so the TableColumnLayout sizes the new columns.
            layout(true);
        }
        // Null data shows no rows but keeps the columns.
        viewer.setInput(data == null ? Collections.emptyList() : data.getRows());
    }

    /**
     * Highlights the column and scrolls it into view; null only clears the highlight.
     */
    public void revealColumn(ColumnRef column) {
        selectedColumn = column;
        if (column != null && table != null) {
            int index = table.getColumns().indexOf(column);
            // A column not in the table gives -1 and is not scrolled to.
            if (index >= 0 && index < viewer.getTable().getColumnCount()) {
                viewer.getTable().showColumn(viewer.getTable().getColumn(index));
            }
        }
        // The refresh makes the label providers draw the new highlight.
        viewer.refresh();
    }
}
