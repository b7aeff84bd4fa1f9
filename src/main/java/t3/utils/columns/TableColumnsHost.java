/*
 * Wraps an SWT table and its JFace viewer in a composite that shows a list of row objects under
 * columns described by ColumnModel objects. setContents is the main entry: it rebuilds every
 * column, pairs each ColumnHolder with its model, applies stored sizes, refreshes the viewer and
 * notifies handlers. Four lookups over the holders (a creation-order list, identity maps by model
 * and by SWT column, and a multimap by name) must stay in step, which addColumn and removeColumn
 * do together. Row positions come from an index map built from the data list, and sorting goes
 * through one replaceable Comparator field read by DelegatingComparator.
 */
package t3.utils.columns;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform2;
import app.utils.docsview.CellLabelProvider;
import app.utils.docsview.DelegatingStyledLabelProvider;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.SortOrder;
import app.utils.gui.ColumnEditorActivation;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.Marker;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class TableColumnsHost extends Composite implements ColumnView {
    /**
     * Brokered columns manager.
     */
    final List<ColumnHolder> columns = new ArrayList<>();
    /**
     * Brokered columns index. For fast lookups.
     */
    private final Map<ColumnModel, ColumnHolder> itemColumns = new IdentityHashMap<>();
    /**
     * Brokered columns by SWT column.
     */
    private final Map<TableColumn, ColumnHolder> columnItems = new IdentityHashMap<>();
    /**
     * Brokered columns name index. For fast lookups.
     */
    private final ListMultimap<String, ColumnHolder> columnsByName = ArrayListMultimap.create();
    /**
     * Registered event handlers; a HashSet, so adding the same handler twice keeps one copy and
     * the order of notification is not defined.
     */
    final Set<ViewerEventHandler> listeners = new HashSet<>();
    /**
     * Key object that updateColumn hands to SwtUtils.runIfNotPending with each queued viewer
     * refresh.
     */
    private final Object updateLock = new Object();
    private final boolean multiSelect;
    private final boolean virtual;
    /**
     * True only for createFixed instances: columns then get ColumnWeightData from their priority
     * through a TableColumnLayout, and the settings store holds priorities instead of pixel
     * widths.
     */
    private final boolean weightedColumns;
    private final boolean movableColumns;
    private final boolean fixedLayout;
    /**
     * Column sorting mechanism.
     */
    Comparator comparator;
    /**
     * The SWT table control.
     */
    Table table;
    /**
     * Settings store keyed by column text; applyFilter reads a saved width or priority for each
     * column from it and applyFilterTo writes one back.
     */
    private KeyValueStore filter;
    /**
     * Null means no sort column; setSort stores it so setContents can reapply it to the rebuilt
     * columns.
     */
    private ColumnModel sortColumn;
    /**
     * The context menu.
     */
    Menu menu = null;
    /**
     * Child objects.
     */
    private FocusableTableViewer viewer;
    private TableColumnLayout columnLayout;
    private boolean linesVisible;
    private boolean headerVisible;
    private DragConfig dragSupport;
    private SortOrder sortOrder = SortOrder.Natural;
    /**
     * Immutable copy of the last data passed to setContents, null until then; getItemAt indexes
     * into it.
     */
    private ImmutableList items;
    private Checkable checkProvider;
    private boolean ownerDraw;
    /**
     * Cancels a drag start by clearing event.doit; updateDragSource attaches and detaches this
     * single instance.
     */
    private Listener dragDisabler;
    private FocusCellProvider focusManager;
    /**
     * Indexes for fast lookups.
     */
    private final HashMap<Object, Integer> indexByElement = new HashMap<>();

    /**
     * The flags must be set before initControls runs, because it reads them to choose the table
     * widget and layout data. A zero-margin, zero-spacing GridLayout is set only for unweighted
     * instances; weighted ones receive their TableColumnLayout in setContents.
     */
    private TableColumnsHost(Composite parent, int style, boolean multiSelect, boolean virtual, boolean weightedColumns, boolean movableColumns, boolean fixedLayout) {
        super(parent, style);
        this.multiSelect = multiSelect;
        this.virtual = virtual;
        this.weightedColumns = weightedColumns;
        this.movableColumns = movableColumns;
        this.fixedLayout = fixedLayout;
        dragDisabler = event -> event.doit = false;
        if (!weightedColumns) {
            setLayout(GridLayoutBuilder.create()
                    .columns(1)
                    .equalWidthColumns(false)
                    .spacing(0, 0)
                    .marginSize(0, 0)
                    .margins(0, 0, 0, 0)
                    .build());
        }
        initControls();
    }

    /**
     * Builds an instance with pixel widths (weightedColumns false); the shorter create overloads
     * fall through to this one with virtual, movable and fixedLayout false.
     */
    public static TableColumnsHost create(Composite parent, int style, boolean multiSelect, boolean virtual, boolean movable, boolean fixedLayout) {
        return new TableColumnsHost(parent, style, multiSelect, virtual, false, movable, fixedLayout);
    }

    public static TableColumnsHost create(Composite parent, int style, boolean multiSelect) {
        return create(parent, style, multiSelect, false);
    }

    public static TableColumnsHost create(Composite parent, int style, boolean multiSelect, boolean virtual) {
        return create(parent, style, multiSelect, virtual, false, false);
    }

    public static TableColumnsHost createFixed(Composite parent, int style, boolean multiSelect) {
        return createFixed(parent, style, multiSelect, false);
    }

    public static TableColumnsHost createFixed(Composite parent, int style, boolean multiSelect, boolean virtual) {
        return createFixed(parent, style, multiSelect, virtual, false);
    }

    /**
     * Forces both weighted columns and fixedLayout to true; the shorter createFixed overloads pass
     * false for virtual and movable.
     */
    public static TableColumnsHost createFixed(Composite parent, int style, boolean multiSelect, boolean virtual, boolean movable) {
        return new TableColumnsHost(parent, style, multiSelect, virtual, true, movable, true);
    }

    /**
     * Builds the SWT table, its focusable viewer, focus-cell tracking, tooltips and cell editor
     * activation, then installs the content provider and an empty context menu before restoreState
     * wires up the listeners.
     */
    private void initControls() {
        // The factory entry depends on multiSelect and virtual: for example multiSelect true with
        // virtual false yields MULTI_TABLE.
        if (fixedLayout) {
            if (multiSelect) {
                if (virtual) {
                    table = (Table) WidgetFactory2.MULTI_VIRTUAL_TABLE.createWidget(this);
                } else {
                    table = (Table) WidgetFactory2.MULTI_TABLE.createWidget(this);
                }
            } else if (virtual) {
                table = (Table) WidgetFactory2.SINGLE_VIRTUAL_TABLE.createWidget(this);
            } else {
                table = (Table) WidgetFactory2.SINGLE_TABLE.createWidget(this);
            }
        } else {
            if (multiSelect) {
                if (virtual) {
                    table = (Table) WidgetFactory2.MULTI_VIRTUAL_TABLE.createWidget(this);
                } else {
                    table = (Table) WidgetFactory2.MULTI_TABLE.createWidget(this);
                }
            } else if (virtual) {
                table = (Table) WidgetFactory2.SINGLE_VIRTUAL_TABLE.createWidget(this);
            } else {
                table = (Table) WidgetFactory2.SINGLE_TABLE.createWidget(this);
            }
        }
        // Grid layout data only applies when the constructor set the grid layout, which happens
        // only for unweighted instances.
        if (!weightedColumns) {
            table.setLayoutData(LayoutDataBuilder.createDefault().alignment(GridData.FILL, GridData.FILL).grab(true, true).build());
        }
        // On Mac and Linux a drag gesture also moves keyboard focus to the table.
        if (Platform2.isMac() || Platform2.isLinux()) {
            table.addDragDetectListener(event -> table.setFocus());
        }

        viewer = new FocusableTableViewer(table);

        table.addListener(SWT.EraseItem, new DragDetailFilter(this));
        focusManager = new FocusCellProvider(viewer);
        // The focus cell manager must exist before TableViewerEditor.create, which takes it to
        // know which cell editing starts in.
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(viewer, focusManager);
        viewer.setFocusCellManager(focusCellManager);

        ColumnViewerToolTipSupport.enableFor(viewer);

        ColumnEditorActivation activationSupport = new ColumnEditorActivation(viewer);

        TableViewerEditor.create(viewer,
                focusCellManager, activationSupport,
                40);

        // From here on the viewer input must be a Collection, since CollectionContentProvider
        // casts it.
        viewer.setContentProvider(new CollectionContentProvider(this));

        menu = new Menu(table);
        table.setMenu(menu);
        restoreState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
    }

    /**
     * Pushes the cached sort, line, header, input, drag and comparator settings onto the table,
     * then attaches the SWT listeners that fan events out to the registered handlers. It runs only
     * from initControls, so the cached fields still hold their initial values at that point.
     */
    private void restoreState() {
        setSort(sortColumn, sortOrder);
        setLinesVisible(linesVisible);
        setHeaderVisible(headerVisible);
        viewer.setInput(items);
        if (dragSupport != null) {
            addDragSupport(dragSupport.operations, dragSupport.transfers, dragSupport.dragListener);
        }
        if (comparator != null) {
            setComparator(comparator);
        }
        listeners.forEach(this::addListener);

        menu.addMenuListener(new MenuShowListener(this));
        table.addFocusListener(new FocusFanOutListener(this));
        table.addMouseListener(new DoubleClickListener(this));
        table.addKeyListener(new KeyPressHandler(this));
        // Every traversal goes to each handler as keyPressed; left and right arrows additionally
        // fire enterPressed on each handler.
        table.addTraverseListener(event -> {
            listeners.forEach(l -> l.keyPressed(event));
            switch (event.keyCode) {
                case SWT.ARROW_LEFT:
                case SWT.ARROW_RIGHT:
                    listeners.forEach(ViewerEventHandler::enterPressed);
                    break;
            }
        });

        // Check-box toggles arrive as Selection events with detail CHECK; the new state is pushed
        // to checkProvider for the row's data, and dropped when no provider is set.
        table.addListener(SWT.Selection, event -> {
            if (event.detail == SWT.CHECK && event.item instanceof TableItem && checkProvider != null) {
                TableItem item = (TableItem) event.item;
                Object data = item.getData();
                checkProvider.setChecked(data, item.getChecked());
            }
        });
        this.table.addSelectionListener(new TableSelectionListener(this));

        table.addDisposeListener(new DisposeAllListener(this));
    }

    public TableViewer getViewer() {
        return viewer;
    }

    @Override
    public void setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
        table.setLinesVisible(this.linesVisible);
    }

    @Override
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        table.setHeaderVisible(headerVisible);
    }

    @Override
    public void removeListener(ViewerEventHandler listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(ViewerEventHandler listener) {
        listeners.add(listener);
    }

    /**
     * Null is a no-op only while no comparator is set; once one is set, passing null throws, so
     * sorting can be replaced but never switched off. Each call installs a new
     * DelegatingComparator, which reads the field at compare time.
     */
    @Override
    public void setComparator(Comparator comparator) {
        if (comparator == null) {
            if (this.comparator != null) {
                throw new IllegalStateException("Once a comparator has been set, it cannot be removed.");
            }
            return;
        }
        this.comparator = comparator;
        viewer.setComparator(new DelegatingComparator(this));
    }

    /**
     * The configuration is kept in dragSupport so restoreState can replay it on the viewer.
     */
    public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceAdapter listener) {
        dragSupport = new DragConfig(operations, transferTypes, listener);
        viewer.addDragSupport(dragSupport.operations, dragSupport.transfers, dragSupport.dragListener);
    }

    @Override
    public int getVisibleCount() {
        return table.getItemCount();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Returns models in the order their holders were added; an unknown name gives an empty list,
     * because the multimap returns an empty collection for missing keys.
     */
    @Override
    public Collection<ColumnModel> getColumnsByName(String dataName) {
        return columnsByName.get(dataName).stream().map(holder -> holder.column).collect(Collectors.toList());
    }

    /**
     * Copies a model's text, image, size, alignment, label provider, header and resize listeners
     * and editing support onto its SWT column, then queues a viewer refresh. Models not registered
     * with this table are ignored, and repeated calls on the same column are expected.
     */
    @Override
    public void updateColumn(ColumnModel column) {
        ColumnHolder holder = findColumn(column).orElse(null);
        if (holder == null) {
            return;
        }
        CellLabeler labeler = column.getMaskingUnit();
        CellEditorProvider editing = column.getEditorProvider();

        holder.tableColumn.setText(column.getText());

        // Column images are not set on Linux.
        if (!Platform2.isLinux()) {
            holder.tableColumn.setImage(column.getImage());
        }
        // Weighted layouts use the priority as the column weight; otherwise the pixel width is
        // written only when it differs from the column's current width.
        if (weightedColumns) {
            columnLayout.setColumnData(holder.tableColumn, new ColumnWeightData(column.getPriority()));
        } else {
            int width1 = holder.tableColumn.getWidth();
            int width2 = column.getWidth();
            if (width1 != width2) {
                holder.tableColumn.setWidth(width2);
            }
        }
        holder.tableColumn.setAlignment(column.getAlignment());
        // Styled labelers get a styled cell provider whose owner drawing is on only for Linux; all
        // others use the plain CellLabelProvider. The provider is kept on the holder so
        // setOwnerDraw can reach it later.
        if (labeler instanceof StyledLabelProvider) {
            StyledLabelProvider styledLabeler = (StyledLabelProvider) labeler;
            DelegatingStyledLabelProvider styledLabelProvider = new DelegatingStyledLabelProvider(styledLabeler);
            DelegatingStyledCellLabelProvider labelProvider1 = new DelegatingStyledCellLabelProvider(styledLabelProvider);
            labelProvider1.setOwnerDrawEnabled(Platform2.isLinux());
            holder.labelProvider = labelProvider1;
            holder.viewerColumn.setLabelProvider(labelProvider1);
        } else {
            CellLabelProvider labelProvider1 = new CellLabelProvider(labeler);
            holder.labelProvider = labelProvider1;
            holder.viewerColumn.setLabelProvider(labelProvider1);
        }

        // The previous listeners are removed before new ones are added, so repeated updates leave
        // exactly one of each on the column.
        if (holder.selectionAdapter != null) {
            holder.tableColumn.removeSelectionListener(holder.selectionAdapter);
        }
        holder.selectionAdapter = new SelectionToggleListener(this, column);
        holder.tableColumn.addSelectionListener(holder.selectionAdapter);
        if (holder.controlAdapter != null) {
            holder.tableColumn.removeControlListener(holder.controlAdapter);
        }
        holder.controlAdapter = new ColumnResizeListener(this, holder);
        holder.tableColumn.addControlListener(holder.controlAdapter);
        holder.viewerColumn.setEditingSupport(new EditingSupportAdapter(this, viewer, editing));

        // The queued task checks disposal itself rather than assuming the table still exists when
        // it runs.
        SwtUtils.runIfNotPending(updateLock, () -> {
            if (!table.isDisposed()) {
                viewer.refresh();
            }
        });
    }

    @Override
    public Font getFont() {
        return table.getFont();
    }

    @Override
    public void showColumn(ColumnModel column) {
        findColumn(column).ifPresent(holder -> table.showColumn(holder.tableColumn));
    }

    /**
     * Only scrolls the current selection into view; no column is changed.
     */
    @Override
    public void refreshColumns() {
        table.showSelection();
    }

    /**
     * i is a creation index; values at or past the column count, and a disposed table, are
     * ignored.
     */
    @Override
    public void packColumn(int i) {
        if (!table.isDisposed() && i < table.getColumnCount()) {
            table.getColumn(i).pack();
        }
    }

    /**
     * i is a display position that getColumnOrder maps to a creation index: with order [2, 0, 1]
     * and i 0 the width goes to column 2. Positions at or past the column count are ignored.
     */
    @Override
    public void setColumnWidth(int i, int width) {
        if (!table.isDisposed() && i < table.getColumnCount()) {
            int originalIndex = table.getColumnOrder()[i];
            table.getColumn(originalIndex).setWidth(width);
        }
    }

    /**
     * A null or unregistered column clears the header sort indicator, while the column and order
     * are still stored; the SWT direction comes from the SortOrder.
     */
    @Override
    public void setSort(ColumnModel column, SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        sortColumn = column;
        table.setSortColumn(findColumn(column).map(columnHolder -> columnHolder.tableColumn).orElse(null));
        int swtSortDirection = sortOrder.getSwtSortDirectionCorrected();
        table.setSortDirection(swtSortDirection);
    }

    private Optional<ColumnHolder> findByColumn(TableColumn tableColumn) {
        return Optional.ofNullable(columnItems.getOrDefault(tableColumn, null));
    }

    private Optional<ColumnHolder> findColumn(ColumnModel column) {
        return Optional.ofNullable(itemColumns.getOrDefault(column, null));
    }

    /**
     * Re-runs the label providers for the data of every current row without changing which rows
     * exist, then repaints.
     */
    @Override
    public void showOverflow() {
        TableItem[] items = table.getItems();
        if (items != null) {
            Object[] datas = Arrays.stream(items).map(Widget::getData).toArray(Object[]::new);
            viewer.update(datas, null);
        }
        table.redraw();
    }

    /**
     * Refreshes the whole viewer with label updates, then repaints.
     */
    @Override
    public void hideOverflow() {
        viewer.refresh(true);
        table.redraw();
    }

    /**
     * Replaces rows and columns together. Order matters: columns are rebuilt with redraw off,
     * holders are paired with models, each column is updated, and only then is the input set,
     * stored sizes applied, checks synced, layout and sort restored, handlers told via
     * onRefreshed(true) and, when enabled, columns made movable.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setContents(List data, List columnData) {
        items = ImmutableList.copyOf(data);
        // The row index map uses equals and hashCode, so for duplicate rows the later position
        // wins: data [a, b, a] maps a to 2.
        indexByElement.clear();
        for (int i = 0; i < data.size(); i++) {
            indexByElement.put(data.get(i), i);
        }
        // The weighted layout is created once and reused by later calls.
        if (weightedColumns && columnLayout == null) {
            columnLayout = new TableColumnLayout();
        }
        // Redraw stays off while columns are torn down and re-added; the finally block turns it
        // back on even if adding a column throws.
        table.setRedraw(false);
        try {
            // Always removing the first holder drains the list, because removeColumn shrinks it
            // each time.
            while (!columns.isEmpty()) {
                removeColumn(columns.get(0));
            }
            columnData.forEach((Consumer<ColumnModel>) this::addColumn);

            // Holder indices are renumbered 0..n-1 in creation order after the rebuild.
            for (int i = 0; i < columns.size(); i++) {
                columns.get(i).index = i;
            }
        } finally {
            table.setRedraw(true);
        }

        // The identity index is rebuilt by pairing holders with columnData in order, which relies
        // on addColumn having made exactly one holder per model in that same order.
        itemColumns.clear();
        Iterator<ColumnModel> iterator = columnData.iterator();
        for (ColumnHolder column : columns) {
            column.column = iterator.next();
            itemColumns.put(column.column, column);
            updateColumn(column.column);
        }

        viewer.setInput(data);
        applyFilter();
        viewer.refresh();
        updateChecks();
        if (weightedColumns) {
            setLayout(columnLayout);
        }
        layout(true, true);
        setSort(sortColumn, sortOrder);
        listeners.forEach(listener -> listener.onRefreshed(true));
        if (movableColumns) {
            setupMovableColumns();
        }
    }

    /**
     * Creates the SWT and viewer columns for a model and registers the holder in all four lookups,
     * giving it the next creation index. Weighted layouts create the TableColumn explicitly;
     * otherwise the viewer creates it. Models with a null name are left out of the name index.
     */
    private void addColumn(ColumnModel column) {
        TableViewerColumn viewerColumn;
        if (weightedColumns) {
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            viewerColumn = new TableViewerColumn(viewer, tableColumn);
        } else {
            viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        }

        ColumnHolder holder = new ColumnHolder(this, column, viewerColumn, columns.size());
        itemColumns.put(holder.column, holder);
        columnItems.put(holder.tableColumn, holder);
        columns.add(holder);
        if (column.getName() != null) {
            columnsByName.put(column.getName(), holder);
        }
        // Back-link so the model can reach this view.
        column.setColumnView(this);
    }

    /**
     * Disposes the SWT column and drops the holder from every lookup.
     */
    private void removeColumn(ColumnHolder holder) {
        holder.tableColumn.dispose();
        viewer.remove(holder.viewerColumn);
        itemColumns.remove(holder.column);
        columnItems.remove(holder.tableColumn);
        columns.remove(holder);

        // Matching name entries are collected first and removed afterwards, since removing from
        // the multimap while iterating its entries view would fail.
        List<Map.Entry<String, ColumnHolder>> entries = new ArrayList<>();
        for (Map.Entry<String, ColumnHolder> item : columnsByName.entries()) {
            if (item.getValue() == holder) {
                entries.add(item);
            }
        }
        for (Map.Entry<String, ColumnHolder> key : entries) {
            columnsByName.remove(key.getKey(), key.getValue());
        }
    }

    /**
     * Null items are ignored; otherwise the check box is synced before the labels are updated.
     */
    @Override
    public void updateElement(Object item) {
        if (item == null) {
            return;
        }

        updateCheck(item);
        viewer.update(item, null);
    }

    @Override
    public void refreshElement(Object item) {
        updateCheck(item);
        viewer.refresh(item, true, true);
    }

    @Override
    public boolean setFocus() {
        if (table.isDisposed()) {
            return false;
        }

        return table.setFocus();
    }

    /**
     * On Windows, switching drag detection off also makes the drag source cancel every drag start,
     * and switching it on removes that block.
     */
    @Override
    public void setTableDragDetect(boolean value) {
        table.setDragDetect(value);
        if (Platform2.isWindows()) {
            updateDragSource(!value);
        }
    }

    /**
     * Looks up the DragSource that SWT stores on the control under this data key; without one
     * nothing happens. The blocking listener is removed first so it is never attached twice.
     */
    private void updateDragSource(boolean enabled) {
        Object dragSource = table.getData("DragSource");
        if (dragSource instanceof DragSource) {
            DragSource source = (DragSource) dragSource;
            source.removeListener(DND.DragStart, dragDisabler);
            if (enabled) {
                source.addListener(DND.DragStart, dragDisabler);
            }
        }
    }

    /**
     * Returns holder.index, which is the creation position after setContents and the display
     * position after setColumnOrder; -1 for an unknown model.
     */
    @Override
    public int indexOf(ColumnModel column) {
        return findColumn(column).map(holder -> holder.index).orElse(-1);
    }

    public int getDisplayIndex(ColumnModel column) {
        return findColumn(column).map(holder -> holder.originalIndex).orElse(-1);
    }

    /**
     * Setting a store immediately overwrites column sizes with the values it holds.
     */
    @Override
    public void setStore(KeyValueStore filter) {
        this.filter = filter;
        applyFilter();
    }

    /**
     * When the selection names an owning column, the focus cell moves to the row of its first item
     * and that column's display index, using -1 for either when missing; then the items are
     * selected and revealed.
     */
    @Override
    public void setItemSet(ItemSet selection) {
        if (selection.getOwner().isPresent()) {
            viewer.selectCell(selection.getItems().stream().map(this::indexOfItem).findFirst().orElse(-1), selection.getOwner().map(this::getDisplayIndex).orElse(-1));
        }
        viewer.setSelection(new StructuredSelection(selection.getItems()), true);
    }

    @Override
    public void clearSelection() {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Builds a selection from the selected rows' data, owned by the column under the focus cell,
     * or by no column when there is no focus cell; a disposed table yields an empty list.
     */
    @Override
    public ItemSet getItemSet() {
        ViewerCell focusCell = viewer.getColumnViewerEditor().getFocusCell();
        ColumnModel column = null;
        if (focusCell != null) {
            column = getColumnAt(focusCell.getColumnIndex()).orElse(null);
        }
        List<Object> items = new ArrayList<>();
        if (!table.isDisposed()) {
            items = Arrays.stream(table.getSelection()).map(item -> item.getData()).collect(Collectors.toList());
        }
        return ItemSet.ofCollection(items).withOwner(column);
    }

    /**
     * Position in the list passed to setContents, found by equals; -1 when absent.
     */
    @Override
    public int indexOfItem(Object item) {
        return indexByElement.getOrDefault(item, -1);
    }

    /**
     * Out-of-range indexes, negatives included, give an empty Optional, as does a null row at a
     * valid index.
     */
    @Override
    public Optional<Object> getItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            return Optional.ofNullable(items.get(index));
        }
        return Optional.empty();
    }

    @Override
    public ImmutableList<ColumnModel> getColumns() {
        return ImmutableList.copyOf(columns.stream().map(holder -> holder.column).collect(Collectors.toList()));
    }

    @Override
    public void setCheckable(Checkable checkProvider) {
        this.checkProvider = checkProvider;
        updateChecks();
    }

    @Override
    public Marker getMarker() {
        return SwtUtils.getScrollOrigin(table);
    }

    @Override
    public void setMarker(Marker marker) {
        SwtUtils.setScrollOrigin(table, marker);
    }

    /**
     * index is a creation index into the SWT table; out-of-range indexes and unregistered columns
     * give an empty Optional.
     */
    @Override
    public Optional<ColumnModel> getColumnAt(int index) {
        if (index >= 0 && index < table.getColumnCount()) {
            return findByColumn(table.getColumn(index)).map(columnHolder -> columnHolder.column);
        }
        return Optional.empty();
    }

    /**
     * For each column, reads the stored value under its text (null text becomes the empty key)
     * with the current priority or width as default, writes it to the model and re-applies the
     * column. Example: a stored 120 under "Name" in an unweighted table sets that column's width
     * to 120; no entry leaves it unchanged.
     */
    private void applyFilter() {
        if (filter == null) {
            return;
        }

        this.columns.forEach(columnHolder -> {
            ColumnModel column = columnHolder.column;
            if (weightedColumns) {
                int value = column.getPriority();
                column.setPriority(filter.getInt(Strings.nullToEmpty(column.getText()), value));
            } else {
                int width = column.getWidth();
                column.setWidth(filter.getInt(Strings.nullToEmpty(column.getText()), width));
            }
            updateColumn(column);
        });
    }

    /**
     * Writes the column's current priority or width back under its text and saves the store at
     * once; without a store nothing is written.
     */
    private void applyFilterTo(ColumnModel column) {
        if (filter == null) {
            return;
        }
        if (weightedColumns) {
            filter.setInt(Strings.nullToEmpty(column.getText()), column.getPriority());
        } else {
            filter.setInt(Strings.nullToEmpty(column.getText()), column.getWidth());
        }
        filter.save();
    }

    /**
     * Only check-style tables are touched. The row is found through the item's data index, and it
     * is unchecked whenever no checkProvider is set.
     */
    private void updateCheck(Object item) {
        if ((table.getStyle() & SWT.CHECK) != 0) {
            int i = indexOfItem(item);
            TableItem item1 = table.getItem(i);
            item1.setChecked(checkProvider != null && checkProvider.isChecked(item));
        }
    }

    /**
     * Walks row positions up to the table's item count, mapping each to the data item at the same
     * index.
     */
    private void updateChecks() {
        if ((table.getStyle() & SWT.CHECK) != 0) {
            for (int i = 0; i < getVisibleCount(); i++) {
                getItemAt(i).ifPresent(this::updateCheck);
            }
        }
    }

    /**
     * Hit-tests the row under the mouse, then each column's cell bounds in creation order,
     * returning the first cell that contains the point, or null when no row or no cell is hit.
     */
    public ColumnEntry getCellAt(MouseEvent event) {
        Point point = new Point(event.x, event.y);
        TableItem item1 = getViewer().getTable().getItem(point);
        if (item1 != null) {
            Object item = item1.getData();
            for (int i = 0; i < getColumnCount(); i++) {
                if (item1 == null || item1.getBounds(i).contains(point)) {
                    return new ColumnEntry(item, getColumnAt(i).get());
                }
            }
        }
        return null;
    }

    /**
     * True when either a comparator or a sort column is set.
     */
    @Override
    public boolean isSorted() {
        return comparator != null || sortColumn != null;
    }

    /**
     * Only columns whose label provider is a StyledCellLabelProvider change; plain providers keep
     * drawing as before.
     */
    @Override
    public void setOwnerDraw(boolean value) {
        ownerDraw = value;
        TableColumn[] columns1 = table.getColumns();
        for (TableColumn column : columns1) {
            ColumnHolder holder = findByColumn(column).orElse(null);
            if (holder != null && holder.labelProvider instanceof StyledCellLabelProvider) {
                ((StyledCellLabelProvider) holder.labelProvider).setOwnerDrawEnabled(value);
            }
        }
    }

    @Override
    public void setFocusMode(boolean value) {
        focusManager.setDrawOnMac(value);
    }

    @Override
    public int[] getColumnOrder() {
        return table.getColumnOrder();
    }

    /**
     * order[i] is the creation index shown at position i, and each holder's index becomes its
     * display position. Example: order [1, 0] sets columns[1].index to 0 and columns[0].index to
     * 1.
     */
    @Override
    public void setColumnOrder(int[] order) {
        for (int i = 0; i < order.length; i++) {
            columns.get(order[i]).index = i;
        }
        table.setColumnOrder(order);
    }

    @Override
    public void reorderColumns() {
    }

    /**
     * Only columns whose model yields a Column adapter are touched: each becomes movable unless
     * its sort type is an array value, array index or id column, and gets a move listener. It runs
     * after each rebuild in setContents, when all columns are new.
     */
    private void setupMovableColumns() {
        if (movableColumns) {
            columns.forEach(column -> {
                Column adapter = column.column.getDataAs(Column.class);
                if (adapter != null) {
                    column.tableColumn
                            .setMoveable(!adapter.getSortType().isArrayValueColumn()
                                    && !adapter.getSortType().isArrayIndex()
                                    && !adapter.getSortType().isIdColumn());
                    column.tableColumn.addControlListener(new ColumnMoveListener(this));
                }
            });
        }
    }
}
