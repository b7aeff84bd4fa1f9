/*
 * Builds a table viewer of table references inside a composite laid out by a table column layout.
 * A main column is sized by weight, and a second column shows blank text. The content provider
 * takes arrays, and the viewer starts with an empty array as input. Callers supply the main
 * column's text through setLabelProvider, and the viewer and main column are exposed for further
 * setup.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.sqlexport.model.TableRef;
import t3.utils.widgets.WidgetFactory2;

public class MappingTableComposite extends Composite {

    private final TableViewer viewer;
    final TableColumnLayout columnLayout = new TableColumnLayout();
    final TableColumn mainColumn;
    private final TableViewerColumn mainColumnViewer;

    public MappingTableComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(columnLayout);

        final Table table = (Table) WidgetFactory2.toolBarFactory.createTable(this);
        viewer = new TableViewer(table);

        mainColumn = new TableColumn(table, SWT.LEFT);
        mainColumnViewer = new TableViewerColumn(viewer, mainColumn);
        // Weight 100 with resizing allowed lets the main column take all spare width; the blank
        // column gets weight 0, minimum width 0 and no resizing, so it stays at no width.
        columnLayout.setColumnData(mainColumn, new ColumnWeightData(100, true));

        TableColumn blankColumn = new TableColumn(table, SWT.LEFT);
        TableViewerColumn blankColumnViewer = new TableViewerColumn(viewer, blankColumn);
        columnLayout.setColumnData(blankColumn, new ColumnWeightData(0, 0, false));
        blankColumnViewer.setLabelProvider(new BlankTextLabelProvider(this));
        viewer.setContentProvider(new ArrayContentProvider());
        // An empty TableRef array gives the array content provider valid input, so the table shows
        // no rows until real input is set.
        viewer.setInput(new TableRef[0]); //set empty table

    }

    public TableViewer getViewer() {
        return viewer;
    }

    public TableColumn getMainColumn() {
        return mainColumn;
    }

    public void setLabelProvider(ColumnLabelProvider labelProvider) {
        // The caller's provider is not installed directly but wrapped in an
        // AutoSizeColumnLabelProvider that also receives this composite.
        this.mainColumnViewer.setLabelProvider(new AutoSizeColumnLabelProvider(this, labelProvider));
    }

}
