package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DragAndDropComposite;
import app.utils.connman.Connection3;
import app.eldanex.gui.ChangeSourceAction;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * The overview tab of a data masking job: the source and target connection selectors and the
 * table of masking units (enabled check, position, source, target database and collection, masked
 * field count). Units can be reordered by dragging them inside the table.
 */
class MappingController extends Composite {

    final DataMaskingTab dataMaskingTab;
    /** The same tab, under the name the drag listener uses. */
    final DataMaskingTab tab;
    /** Units being dragged inside the table; null when no drag is in progress. */
    List<DataMaskingUnit> draggedUnits;

    MappingController(DataMaskingTab dataMaskingTab, Composite parent) {
        super(parent, SWT.NONE);
        this.dataMaskingTab = dataMaskingTab;
        this.tab = dataMaskingTab;
        // Margins of 8 on all four sides.
        setLayout(GridLayoutBuilder.create().margins(8, 8, 8, 8).build());
        createSelectors();
        createUnitTable();
    }

    private void createSelectors() {
        Composite selectors = new Composite(this, SWT.NONE);
        selectors.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        selectors.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0, 0, 5).build());

        new Label(selectors, SWT.NONE).setText("Source:");
        // The default piece is stored on the tab before the selector is built; the title supplier
        // reads it from the tab each time it is called.
        dataMaskingTab.sourceDefault = new ConnectionInfoProvider(this, dataMaskingTab, false);
        dataMaskingTab.sourceSelector = new DragAndDropComposite(selectors,
                dataMaskingTab.getSourceConnection() == null ? ChangeSourceAction.SELECT_SOURCE : ChangeSourceAction.CHANGE_SOURCE,
                () -> dataMaskingTab.sourceDefault.getStyledTitle(),
                () -> chooseConnection(false),
                dropped -> onConnectionDropped((List) dropped, false));
        dataMaskingTab.sourceSelector.setContentPiece(dataMaskingTab.sourceDefault);

        new Label(selectors, SWT.NONE).setText("Target:");
        dataMaskingTab.targetDefault = new ConnectionInfoProvider(this, dataMaskingTab, true);
        dataMaskingTab.targetSelector = new DragAndDropComposite(selectors,
                dataMaskingTab.getTargetConnection() == null ? ChangeSourceAction.SELECT_TARGET : ChangeSourceAction.CHANGE_TARGET,
                () -> dataMaskingTab.targetDefault.getStyledTitle(),
                () -> chooseConnection(true),
                dropped -> onConnectionDropped((List) dropped, true));
        dataMaskingTab.targetSelector.setContentPiece(dataMaskingTab.targetDefault);
    }

    /** Asks for a connection (opening it if needed) and makes it the job's source or target. */
    private void chooseConnection(boolean target) {
        Connection3 connection = AppWindow.getInstance().getConnectionManager().chooseConnection(true);
        // Cancelling gives null and leaves the job unchanged.
        if (connection != null) {
            apply(connection, target);
        }
    }

    /** A node dropped from the connection tree sets the connection it belongs to. */
    private void onConnectionDropped(List dropped, boolean target) {
        // Nothing dropped, several items, or something other than a tree node is ignored.
        if (dropped == null || dropped.size() != 1 || !(dropped.get(0) instanceof TreeNode)) {
            return;
        }
        Connection3 connection = ((TreeNode) dropped.get(0)).getConnection();
        // A tree node without a connection is ignored.
        if (connection != null) {
            apply(connection, target);
        }
    }

    private void apply(Connection3 connection, boolean target) {
        if (target) {
            dataMaskingTab.setTargetConnection(connection);
        } else {
            dataMaskingTab.setSourceConnection(connection);
        }
    }

    private void createUnitTable() {
        CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(this,
                SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        dataMaskingTab.unitTable = viewer;
        Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // The check marks come from the provider; the listener below writes them back.
        viewer.setCheckStateProvider(new CheckStateProvider(this));

        // The first column only holds the check box, so it has no title.
        addColumn(viewer, "", 30, new EmptyTextLabelProvider(this));
        addColumn(viewer, "#", 40, new Actions(this));
        addColumn(viewer, "Source", 260, new SourceFieldEditingSupport(this));
        addColumn(viewer, "Target database", 180, new DescriptionLabelProvider(this));
        addColumn(viewer, "Target collection", 180, new StyledLabelProvider(this));
        addColumn(viewer, "Masking", 140, new RenameCustomFieldMenuListener(this));

        viewer.addCheckStateListener(event -> {
            // The check decides whether the unit runs in the job; the tab is then told that the
            // units changed.
            if (event.getElement() instanceof DataMaskingUnit unit) {
                unit.setIncludedInJob(event.getChecked());
                dataMaskingTab.onUnitsChanged();
            }
        });
        viewer.addSelectionChangedListener(event -> {
            boolean hasSelection = !event.getStructuredSelection().isEmpty();
            // Edit and remove are enabled only while some unit is selected.
            dataMaskingTab.editItem.setEnabled(hasSelection);
            dataMaskingTab.removeItem.setEnabled(hasSelection);
        });
        viewer.addDoubleClickListener(event -> {
            // A double-click with nothing selected does nothing.
            if (!event.getSelection().isEmpty()) {
                dataMaskingTab.editSelectedUnits();
            }
        });

        Menu menu = new Menu(table);
        menu.addMenuListener(new ContextMenuListener(this, menu));
        table.setMenu(menu);

        // Text is only the carrier: the units moved are read from draggedUnits, not from the
        // transferred data.
        Transfer[] transfers = { TextTransfer.getInstance() };
        // Move only; copying units by drag is not offered.
        DragSource dragSource = new DragSource(table, DND.DROP_MOVE);
        dragSource.setTransfer(transfers);
        dragSource.addDragListener(new MappingDragSourceListener(this));

        DropTarget dropTarget = new DropTarget(table, DND.DROP_MOVE);
        dropTarget.setTransfer(transfers);
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                // Insert-before feedback matches the drop, which puts the units before the target
                // row.
                event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_INSERT_BEFORE;
                // A drag that did not start from this table leaves draggedUnits null and is
                // refused.
                if (draggedUnits == null) {
                    event.detail = DND.DROP_NONE;
                }
            }

            @Override
            public void drop(DropTargetEvent event) {
                moveDraggedUnits(event);
            }
        });

        // The table shows the job's unit list; after a move the input is set again.
        viewer.setInput(dataMaskingTab.job.getUnits());
    }

    private static void addColumn(CheckboxTableViewer viewer, String title, int width, ColumnLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        TableColumn tableColumn = column.getColumn();
        tableColumn.setText(title);
        tableColumn.setWidth(width);
        tableColumn.setResizable(true);
        // Styled providers are wrapped to draw styled text; the override shows the styled
        // provider's own tooltip.
        if (labels instanceof StyledColumnLabelProvider styled) {
            column.setLabelProvider(new DelegatingStyledCellLabelProvider(styled) {
                @Override
                public String getToolTipText(Object element) {
                    return styled.getToolTipText(element);
                }
            });
        } else {
            column.setLabelProvider(labels);
        }
    }

    /** Moves the dragged units before the row they were dropped on, or to the end. */
    private void moveDraggedUnits(DropTargetEvent event) {
        List<DataMaskingUnit> units = draggedUnits;
        if (units == null || units.isEmpty()) {
            return;
        }
        Table table = dataMaskingTab.unitTable.getTable();
        // Drop coordinates are relative to the display; getItem needs table coordinates.
        Point point = table.toControl(event.x, event.y);
        TableItem item = table.getItem(point);
        Object target = item == null ? null : item.getData();
        if (target instanceof DataMaskingUnit unit) {
            // Dropping onto one of the dragged units leaves the order unchanged.
            if (units.contains(unit)) {
                return;
            }
            dataMaskingTab.job.moveUnitsBefore(units, unit);
        } else {
            // Dropped below the last row or on empty space: the units go to the end, after the
            // last unit.
            List<DataMaskingUnit> all = dataMaskingTab.job.getUnits();
            DataMaskingUnit last = all.isEmpty() ? null : all.get(all.size() - 1);
            // No units at all, or the last unit is one of those dragged: nothing moves.
            if (last == null || units.contains(last)) {
                return;
            }
            dataMaskingTab.job.moveUnitsAfter(units, last);
        }
        // The input is reset so the table shows the new order.
        dataMaskingTab.unitTable.setInput(dataMaskingTab.job.getUnits());
        dataMaskingTab.onUnitsChanged();
    }
}
