/*
 * Builds a filterable checkbox table of connections with five columns: a colour tile column, name,
 * DB server, security and path, each with its own label provider and a shared column sorter. Check
 * state lives in checkedItems. The registered check listener adds or removes Connection2 elements,
 * and it reverts a new check once the set already holds maxSelection items. setItemChecked changes
 * a check in code and then replays the event to each listener kept in items, so the set stays in
 * step with the viewer. isDimmed combines isNotChecked with isSelectionFull. A paint listener
 * underlines every row that the optional filter accepts.
 */
package app.utils.connman;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

import app.utils.FeatureFlags;
import app.utils.gui.FilterableTablePanel;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.columns.ColumnSorter;
import t3.utils.widgets.WidgetFactory2;

public class ConnectionListPanel extends FilterableTablePanel {

    /**
     * Optional. While it is null, the paint listener draws no underline.
     */
    private ObjectFilter filter;
    ObjectToStringFunction errorSink;
    boolean showCheckboxes = true;

    public ConnectionListPanel(Composite parent) {
        super(parent);
    }

    public ConnectionListPanel(Composite parent, boolean flag) {
        super(parent, flag);
    }

    public ConnectionListPanel(Composite parent, boolean flag, boolean flag2, boolean flag3) {
        super(parent, flag, flag2, flag3);
    }

    public void setFilter(ObjectFilter objectfilter) {
        filter = objectfilter;
    }

    public void setErrorSink(ObjectToStringFunction objecttostringfunction) {
        errorSink = objecttostringfunction;
    }

    /**
     * Returns without doing anything when the panel or its table is disposed, or before
     * buildContent has created the viewer.
     */
    public void refreshViewer2() {
        if (isDisposed()) {
            return;
        }
        if (viewer != null && !table.isDisposed()) {
            viewer.refresh();
        }
    }

    Function<UUID, Connection2> mapper;

    public void setMapper(Function<UUID, Connection2> function) {
        mapper = function;
    }

    /**
     * Raw map built by setPairs from each pair's key to its value.
     */
    Map pairMap;

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key and NullPointerException on
     * a null value, so keys must be distinct and values non-null. An empty list gives an empty
     * map.
     */
    public void setPairs(List<? extends Pair<?, ?>> list) {
        pairMap = list.stream()
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }

    @Override
    protected void buildContent(Composite parent, boolean isFilterEnabled) {
        // Both branches create the table the same way, so isFilterEnabled does not change the
        // widget built here.
        if (isFilterEnabled) {
            table = (Table) WidgetFactory2.tableFactory.createWidget(parent);
        } else {
            table = (Table) WidgetFactory2.tableFactory.createWidget(parent);
        }

        // Check marks come from SelectionCheckStateProvider. The check listener is registered at
        // once so that items holds it before any check can occur.
        viewer = new CheckboxTableViewer(table);
        viewer.setCheckStateProvider(new SelectionCheckStateProvider(this));
        registerCheckListener();

        // Header-less column that shows the colour tile from ColorTileLabelProvider.
        TableColumn checkColumn = new TableColumn(table, SWT.NONE);

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText("Name");

        TableColumn serverColumn = new TableColumn(table, SWT.NONE);
        serverColumn.setText("DB Server");

        TableColumn securityColumn = new TableColumn(table, SWT.NONE);
        securityColumn.setText("Security");

        TableColumn pathColumn = new TableColumn(table, SWT.NONE);
        pathColumn.setText("Path");

        TableColumnLayout layout = new TableColumnLayout();
        // Both branches of the conditional give 2, so the weights total 2+20+15+25+30 = 92. The
        // check column therefore gets about 2% of the width whatever the table style is.
        layout.setColumnData(checkColumn, new ColumnWeightData((table.getStyle() & SWT.CHECK) > 0 ? 2 : 2));
        layout.setColumnData(nameColumn, new ColumnWeightData(20));
        layout.setColumnData(serverColumn, new ColumnWeightData(15));
        layout.setColumnData(securityColumn, new ColumnWeightData(25));
        layout.setColumnData(pathColumn, new ColumnWeightData(30));

        // ArrayContentProvider expects the viewer input to be an array or a collection.
        viewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn checkViewerColumn = new TableViewerColumn(viewer, checkColumn);
        TableViewerColumn nameViewerColumn = new TableViewerColumn(viewer, nameColumn);
        TableViewerColumn serverViewerColumn = new TableViewerColumn(viewer, serverColumn);
        TableViewerColumn securityViewerColumn = new TableViewerColumn(viewer, securityColumn);
        TableViewerColumn pathViewerColumn = new TableViewerColumn(viewer, pathColumn);

        checkViewerColumn.setLabelProvider(new ColorTileLabelProvider(this));
        nameViewerColumn.setLabelProvider(createNameLabelProvider());
        serverViewerColumn.setLabelProvider(createServerLabelProvider());
        securityViewerColumn.setLabelProvider(createSecurityLabelProvider());
        pathViewerColumn.setLabelProvider(createPathLabelProvider());

        // Draws a thick line under rows accepted by the filter
        table.addListener(SWT.PaintItem, event -> {
            TableItem tableItem = (TableItem) event.item;
            if (filter != null && filter.accept(tableItem.getData())) {
                // Uses the full width of the column being painted, so the underline is drawn cell
                // by cell across the row.
                int columnWidth = table.getColumn(event.index).getWidth();
                // Saves the current width so it can be restored below. Otherwise later drawing on
                // this shared GC would stay thick.
                int lineWidth = event.gc.getLineWidth();
                event.gc.setLineWidth(t3.utils.widgets.SwtUtils.scaleY(4));

                event.gc.drawLine(event.x, event.y + event.height,
                        event.x + columnWidth, event.y + event.height);

                event.gc.setLineWidth(lineWidth);
            }
        });

        new ColumnSorter(viewer, new ServerComparator(this));

        // TableColumnLayout works only as the layout of the table's parent, so it is installed
        // there. The weights above then apply when the parent is laid out.
        parent.setLayout(layout);
        bindSelectAll();
    }

    @NotNull
    private ColumnLabelProvider createPathLabelProvider() {
        return new PathLabelProvider(this);
    }

    @NotNull
    private ColumnLabelProvider createSecurityLabelProvider() {
        return new ItemLabelProvider(this);
    }

    @NotNull
    private ColumnLabelProvider createServerLabelProvider() {
        return new ServerColumnLabelProvider(this);
    }

    @NotNull
    private ColumnLabelProvider createNameLabelProvider() {
        return new ConnectionLabelProvider(this);
    }

    /**
     * The listener is stored in items as well as on the viewer, so setItemChecked can call it
     * directly.
     */
    private void registerCheckListener() {
        ICheckStateListener listener = new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                final Object element = event.getElement();
                final boolean checked = event.getChecked();
                if (element instanceof Connection2) {
                    Connection2 connection = (Connection2) element;
                    // The test is equality with the limit. For example, with maxSelection 3 and
                    // three items checked, a fourth check is unchecked again and the set is left
                    // unchanged.
                    if (checked && checkedItems.size() == maxSelection) {
                        viewer.setChecked(element, false);
                        viewer.refresh();
                        return;
                    }
                    if (checked) {
                        checkedItems.add(connection);
                    } else {
                        checkedItems.remove(connection);
                    }
                    // Refreshes after every change so that labels which depend on the set, such as
                    // dimming, are redrawn.
                    viewer.refresh();
                }
            }
        };
        this.viewer.addCheckStateListener(listener);
        items.add(listener);
    }


    /**
     * JFace does not notify check-state listeners when setChecked is called in code, so the event
     * is built and passed to each stored listener by hand. Every element of items must be an
     * ICheckStateListener, or the cast throws.
     */
    public void setItemChecked(Object item, boolean checked) {
        viewer.setChecked(item, checked);
        CheckStateChangedEvent event = new CheckStateChangedEvent(viewer, item, checked);
        for (Object listener : items) {
            ((ICheckStateListener) listener).checkStateChanged(event);
        }
    }

    /**
     * The Select All shortcut selects every table row. It does not check any row.
     */
    @Override
    protected void bindSelectAll() {
        ShortcutTable shortcutTable = new ShortcutTable();
        shortcutTable
                .forBinding(ShortcutAction2.GENERAL_SELECT_ALL)
                .setAction(table::selectAll);
        ShortcutListeners.attachKeyListeners(getTable(), shortcutTable);
    }

    public void setShowCheckboxes(boolean bl) {
        showCheckboxes = bl;
    }

    /**
     * Integer.MAX_VALUE means that, in practice, there is no limit until setMaxSelection is
     * called.
     */
    private int maxSelection = Integer.MAX_VALUE;

    public void setMaxSelection(int i) {
        maxSelection = i;
    }

    public boolean isNotChecked(Connection2 connection) {
        return !this.checkedItems.contains(connection);
    }

    /**
     * Always false while the ROBO flag is off, which also makes isDimmed false in that case.
     */
    public boolean isSelectionFull() {
        if (FeatureFlags.ROBO.isEnabled()) {
            return checkedItems.size() == maxSelection;
        } else {
            return false;
        }
    }

    /**
     * Whether the connection is shown dimmed: it is not checked and no more can be checked.
     */
    public boolean isDimmed(Connection2 connection) {
        return isNotChecked(connection) && isSelectionFull();

    }

    /**
     * Adds directly to the set. Neither the maxSelection test nor a viewer refresh runs here.
     */
    public void addChecked(Connection2 connection) {
        this.checkedItems.add(connection);
    }

    /**
     * Returns the set itself, so changes made by a caller also change the panel's check state.
     */
    public Set getChecked() {
        return this.checkedItems;
    }

    /**
     * Raw HashSet. Membership depends on equals and hashCode of Connection2.
     */
    Set checkedItems = new HashSet<>();
}
