/*
 * Builds and runs a checkbox table for picking which fields to export and in what order. The rows
 * come from sortedFields, a FieldInfo list built from the names given to the constructor. The
 * toolbar buttons, popup menu, sort combo and key shortcuts all call methods that reorder or tick
 * items in that list, refresh the viewer and then call refreshOrder. refreshOrder recomputes
 * orderedFields from sortedFields, and getOrderedFields returns that result. The constructor calls
 * createControls, so fieldList must be set before the widgets are built.
 */
package fields.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FocusCellCheckboxViewer;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.tableview.SortOrder;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class FieldSelectorPanel {

    /**
     * Created during field initialization, before the constructor body runs. configureTable later
     * hands it to the viewer.
     */
    protected final IContentProvider contentProvider = new FieldTreeContentProvider(this);
    /**
     * The FieldInfo list that is the viewer's input and the one place that holds the order for
     * moves, sorts and ticks. It is null until setFields runs.
     */
    protected List sortedFields;
    /**
     * Rebuilt by refreshOrder after each move, sort or tick. It starts as an empty list.
     */
    protected List orderedFields = new ArrayList();
    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    protected ToolItem selectAllItem;
    protected ToolItem deselectAllItem;
    Combo sortCombo;
    FilterTextBox filterBox;
    private FocusCellCheckboxViewer fieldViewer;
    /**
     * Compares names with String.compareTo, which goes by character code, so "Zeta" sorts before
     * "alpha".
     */
    private Comparator ascendingComparator = (Comparator<FieldInfo>) (field, other) -> field.getFieldName().compareTo(other.getFieldName());
    /**
     * Negates the ascending result, so equal names still compare as 0.
     */
    private Comparator descendingComparator = (Comparator<FieldInfo>) (field, other) -> field.getFieldName().compareTo(other.getFieldName()) * -1;
    // Restores the order in which the field names were passed in
    private Comparator naturalComparator = Comparator.comparingInt((FieldInfo field) -> this.fieldList.indexOf(field.fieldName));
    /**
     * The names as passed in. The natural comparator sorts by each field's index in this list, so
     * a duplicate name uses its first index and a missing name gets -1 and sorts first.
     */
    private List fieldList;

    /**
     * Stores the names before building the widgets, because createTableViewer reads fieldList
     * through setFields.
     */
    public FieldSelectorPanel(final Composite composite, List fieldList) {
        this.fieldList = fieldList;
        createControls(composite);
    }

    /**
     * Builds, top to bottom, the title, the toolbar row and a box holding the filter field and the
     * table. Then it attaches the context menu, the table shortcuts and the filter box shortcuts.
     * The toolbar row must come first so that sortCombo exists when the table applies its first
     * sort.
     */
    public void createControls(final Composite container) {
        final Composite main = new Composite(container, SWT.NONE);
        main.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        main.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        createTitleLabel(main);

        createToolbarRow(main);

        final Composite filterAndViewerComposite = new Composite(main, SWT.NONE);
        filterAndViewerComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        filterAndViewerComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        filterBox = new FilterTextBox(filterAndViewerComposite, "Click here to filter fields", SWT.SEARCH);
        filterBox.setToolTipText("Filter fields by name.");
        filterBox.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        fieldViewer = createTableViewer(filterAndViewerComposite);

        Menu contextMenu = createContextMenu(filterAndViewerComposite);

        fieldViewer.getTable().setMenu(contextMenu);

        fieldViewer.getTable().setFocus();

        bindKeys(fieldViewer);

        // Every change to the filter text refreshes the viewer.
        filterBox.addChangeListener(fieldViewer::refresh);
        final ShortcutTable shortcutTable = new ShortcutTable();
        // In the filter box, the find shortcut sends focus back to the table, the reverse of the
        // table's find binding in bindKeys. Escape clears the filter text.
        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).handle(
                () -> fieldViewer.getTable().setFocus());
        shortcutTable.forKey(SWT.ESC).handle(this::clearFilter);
        ShortcutListeners.attachKeyListeners(filterBox, shortcutTable);

    }

    public void createTitleLabel(final Composite composite) {
        final Label titleLabel = new Label(composite, SWT.NONE);
        titleLabel.setText("Select fields");
        titleLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.LEFT,
                SWT.CENTER).create());
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface"
                + ".defaultfont"));
    }

    public void createToolbarRow(final Composite main) {
        final Composite toolbarPanel = createToolbarPanel(main);
        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarPanel);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        moveUpItem = new ToolItem(toolBar, SWT.PUSH);
        moveUpItem.addSelectionListener(new MoveUpListener(this));
        moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        moveDownItem = new ToolItem(toolBar, SWT.PUSH);
        moveDownItem.addSelectionListener(new MoveDownListener(this));
        moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        SwtUtils.getToolBarSections(toolBar);
        addSelectButtons(toolBar);
        final Label sortLabel = new Label(toolbarPanel, SWT.NONE);
        sortLabel.setText("Sort by:");
        sortLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.RIGHT,
                SWT.CENTER).create());

        // Adds one combo entry per SortOrder constant, labeled by its name. sortBy later looks up
        // the entry by that same name.
        sortCombo = (Combo) WidgetFactory2.comboFactory.createWidget(toolbarPanel);
        for (final SortOrder sort : SortOrder.values()) {
            sortCombo.add(sort.name());
        }
        sortCombo.addSelectionListener(new ViewModeSelectionListener(this));
    }

    public Composite createToolbarPanel(final Composite main) {
        final Composite toolbarPanel = new Composite(main, SWT.NONE);
        // The three columns hold, in order, the toolbar, the "Sort by:" label and the sort combo.
        toolbarPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).build());
        toolbarPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,
                false).create());
        return toolbarPanel;
    }

    public void addSelectButtons(final ToolBar toolBar) {
        selectAllItem = new ToolItem(toolBar, SWT.PUSH);
        selectAllItem.setText("Select all");
        selectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.SelectAll));
        selectAllItem.addSelectionListener(new ToggleSelectionListener(this));
        deselectAllItem = new ToolItem(toolBar, SWT.PUSH);
        deselectAllItem.setText("Deselect all");
        deselectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.DeselectAll));
        deselectAllItem.addSelectionListener(new DeselectAllListener(this));
    }

    /**
     * Builds the one-column checkbox table, configures it, loads the fields and applies natural
     * order. It stores the viewer in fieldViewer and also returns it.
     */
    private FocusCellCheckboxViewer createTableViewer(final Composite fieldViewerComposite) {
        final Composite tableComposite = new Composite(fieldViewerComposite, SWT.BORDER);
        tableComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL,
                SWT.FILL).grab(true, true).hint(-1, 175).create());
        fieldViewer = FocusCellCheckboxViewer.create(tableComposite);
        fieldViewer.getTable().setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, true).create());
        final Table table = fieldViewer.getTable();

        final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText("Field name");
        final TableColumnLayout columnLayout = new TableColumnLayout();
        // This is the only weighted column, so it gets the full width of the table.
        columnLayout.setColumnData(tableColumn, new ColumnWeightData(30));
        tableComposite.setLayout(columnLayout);
        table.pack();
        configureTable(table, tableColumn);
        // Loads the rows only after configureTable has set the content provider, because setFields
        // calls setInput.
        setFields(fieldList);
        // The guard skips the first sort if the combo is missing or disposed, since sortBy writes
        // to it.
        if (!SwtUtils.isWidgetDisposedOrNull(sortCombo)) {
            sortBy(SortOrder.Natural);
        }

        return fieldViewer;
    }

    private void configureTable(final Table table, final TableColumn tableColumn) {
        // On Mac and Linux, a drag detected on the table moves focus to the table.
        if (Platform2.isMac() || Platform2.isLinux()) {
            table.addDragDetectListener((event) -> {
                table.setFocus();
            });
        }

        table.addListener(SWT.EraseItem, new KeyDetailFilter(this));
        final FocusCellProvider focusCellProvider = new FocusCellProvider(fieldViewer);
        final TableViewerFocusCellManager manager = new TableViewerFocusCellManager(fieldViewer,
                focusCellProvider);
        fieldViewer.setFocusCellManager(manager);
        final ColumnEditorActivation cellActivationStrategy = new ColumnEditorActivation(fieldViewer);
        TableViewerEditor.create(fieldViewer, manager, cellActivationStrategy, 40);
        fieldViewer.setContentProvider(contentProvider);
        fieldViewer.setCheckStateProvider(new FieldCheckStateProvider(this));
        // Any change of selection re-checks which move buttons can act.
        fieldViewer.addSelectionChangedListener((selection) -> {
            updateButtons();
        });
        // A click on a checkbox goes through setChecked. Clicking the box of a selected row gives
        // every selected row the same state.
        fieldViewer.addCheckStateListener((event) -> {
            setChecked(event.getElement(), event.getChecked());
        });
        final TableViewerColumn tableViewerColumn = new TableViewerColumn(fieldViewer,
                tableColumn);
        tableViewerColumn.setLabelProvider(new FieldLabelProvider(this));
    }

    private Menu createContextMenu(final Composite filterAndViewerComposite) {
        // The popup menu belongs to the shell, not the composite, so it is disposed by hand when
        // the composite is disposed.
        final Menu fieldMenu = new Menu(filterAndViewerComposite.getShell(), SWT.POP_UP);
        filterAndViewerComposite.addDisposeListener((event) -> {
            fieldMenu.dispose();
        });

        final ActionMenuItem moveUpItem = new ActionMenuItem(fieldMenu, SWT.NONE);
        moveUpItem.setText("Move up");
        moveUpItem.addSelectionListener(new RunButtonListener(this));
        final ActionMenuItem moveDownItem = new ActionMenuItem(fieldMenu, SWT.NONE);
        moveDownItem.setText("Move down");
        moveDownItem.addSelectionListener(new RefreshSelectionListener(this));
        new MenuItem(fieldMenu, SWT.SEPARATOR);
        final ActionMenuItem tickItem = new ActionMenuItem(fieldMenu, SWT.NONE);
        tickItem.setText("Tick selected fields");
        tickItem.addSelectionListener(new MenuTickListener(this));
        final ActionMenuItem untickItem = new ActionMenuItem(fieldMenu, SWT.NONE);
        untickItem.setText("Untick selected fields");
        untickItem.addSelectionListener(new DeselectListener(this));

        // This listener re-enables the items each time the menu is shown.
        fieldMenu.addMenuListener(new FieldMenuListener(this, moveUpItem, moveDownItem,
                tickItem, untickItem));

        return fieldMenu;
    }

    private void bindKeys(TableViewer viewer) {
        final ShortcutTable shortcutTable = new ShortcutTable();
        shortcutTable.forBinding(ShortcutAction2.EXPORT_TICK_FIELDS).perform(() -> tickSelected(true));
        shortcutTable.forBinding(ShortcutAction2.EXPORT_UNTICK_FIELDS).perform(() -> tickSelected(false));
        // Select all selects every field in sortedFields, using a copy of the list.
        shortcutTable.forBinding(ShortcutAction2.GENERAL_SELECT_ALL).perform(() -> viewer.setSelection(new StructuredSelection(getFieldsCopy())));
        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).perform(() -> {
            if (!SwtUtils.isWidgetDisposedOrNull(filterBox)) {
                filterBox.setFocus();
            }
        });
        shortcutTable.forBinding(ShortcutAction2.EXPORT_MOVE_UP).perform(this::moveUp);
        shortcutTable.forBinding(ShortcutAction2.EXPORT_MOVE_DOWN).perform(this::moveDown);
        ShortcutListeners.attachKeyListeners(viewer.getTable(), shortcutTable);
    }

    /**
     * Replaces sortedFields with FieldInfo objects built from the names, makes that list the
     * viewer's input and updates the buttons. It does not call refreshOrder; the sort that follows
     * in createTableViewer does that.
     */
    private void setFields(final List fields) {
        this.sortedFields = FieldInfo.fromNames(fields);
        this.fieldViewer.setInput(this.sortedFields);
        this.fieldViewer.refresh();
        updateButtons();
    }

    /**
     * Passing null makes setChecked use the first selected element, so the state applies to the
     * whole selection.
     */
    final void tickSelected(final boolean selected) {
        setChecked(null, selected);
    }

    /**
     * If the element is part of the selection, every selected field gets the state; otherwise only
     * that element does. For example, clicking the box of a row outside a 3-row selection changes
     * just that row. With no element and no selection nothing is ticked, but the viewer is still
     * refreshed and the order rebuilt.
     */
    private void setChecked(final Object element, final boolean checked) {
        IStructuredSelection structuredSelection = fieldViewer.getStructuredSelection();
        Object realElement = element;
        if (realElement == null) {
            realElement = structuredSelection.getFirstElement();
        }
        final List selectedItems = structuredSelection.toList();
        if (selectedItems.contains(realElement)) {
            for (FieldInfo fieldInfo : (List<FieldInfo>) selectedItems) {
                fieldInfo.setSelected(checked);
            }
        } else if (realElement != null) {
            final FieldInfo fieldInfo = (FieldInfo) realElement;
            fieldInfo.setSelected(checked);
        }

        fieldViewer.refresh();
        refreshOrder();
    }

    /**
     * Sorts the list, then shows the chosen order in the combo by finding the entry with that
     * name.
     */
    final void sortBy(final SortOrder sort) {
        applySort(sort);
        sortCombo.select(sortCombo.indexOf(sort.name()));
    }

    private void applySort(final SortOrder sort) {
        // Sorts sortedFields in place. Any SortOrder value other than these three leaves the order
        // as it is, but the viewer is still refreshed and refreshOrder still runs.
        switch (sort) {
            case Ascending:
                sortedFields.sort(this.ascendingComparator);
                break;
            case Natural:
                sortedFields.sort(this.naturalComparator);
                break;
            case Descending:
                sortedFields.sort(this.descendingComparator);
                break;
        }
        this.fieldViewer.refresh();
        // orderedFields follows the list order, so it has to be rebuilt after each sort.
        refreshOrder();
    }

    public void refresh() {
        // Does nothing until the viewer has been created.
        if (null != this.fieldViewer) {
            this.fieldViewer.refresh();
        }
    }

    /**
     * Select all and deselect all stay enabled. The move buttons follow the same index rules as
     * the context menu.
     */
    public void updateButtons() {
        selectAllItem.setEnabled(true);
        deselectAllItem.setEnabled(true);

        IStructuredSelection selection = this.fieldViewer.getStructuredSelection();
        if (selection.isEmpty()) {
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
        } else {
            FieldInfo firstElement = (FieldInfo) selection.getFirstElement();
            moveUpItem.setEnabled(sortedFields.indexOf(firstElement) > 0);
            // For example, with 4 fields and rows 1 and 2 selected, 1+2=3 is below 4, so move down
            // is enabled.
            moveDownItem.setEnabled(sortedFields.indexOf(firstElement) + selection.size() < sortedFields.size());
        }
    }

    /**
     * Returns true only when there was filter text, which it then clears, and returns focus to the
     * table.
     */
    private boolean clearFilter() {
        if (!SwtUtils.isWidgetDisposedOrNull(filterBox) && filterBox.getOptionalText().isPresent()) {
            filterBox.clearValue();
            fieldViewer.refresh();
            fieldViewer.getTable().setFocus();
            return true;
        }
        return false;
    }

    /**
     * Moves each selected field up one place, in selection order, so the top one moves first into
     * the slot above it. For example, [A,B,C,D] with B then C selected becomes [B,A,C,D] and then
     * [B,C,A,D]. Nothing moves if the first selected field is already at index 0.
     */
    protected void moveUp() {
        IStructuredSelection selection = fieldViewer.getStructuredSelection();
        FieldInfo firstElement = (FieldInfo) selection.getFirstElement();
        int indexOfFirstSelectedItem = sortedFields.indexOf(firstElement);
        if (indexOfFirstSelectedItem > 0) {
            for (FieldInfo selectedItem : ((List<FieldInfo>) selection.toList())) {
                int index = sortedFields.indexOf(selectedItem);
                Collections.swap(sortedFields, index, index - 1);
            }
            // The first selected field now sits at its old index minus 1, so up stays enabled only
            // if that new index is above 0.
            moveUpItem.setEnabled(indexOfFirstSelectedItem - 1 > 0);
            moveDownItem.setEnabled(true);
            fieldViewer.refresh();
        }
        // Scrolling to the selection and refreshOrder run even when nothing moved.
        fieldViewer.getTable().showSelection();
        refreshOrder();
    }

    protected void moveDown() {
        List selectedItems = this.fieldViewer.getStructuredSelection().toList();
        if (selectedItems.isEmpty()) {
            return;
        }

        // Reverses the selection so the lowest field moves first and leaves room for the one above
        // it. For example, [A,B,C,D] with B,C selected becomes [A,B,D,C] and then [A,D,B,C].
        Collections.reverse(selectedItems);

        FieldInfo firstSelectedItem = (FieldInfo) selectedItems.get(0);
        int indexOfFirstSelectedItem = sortedFields.indexOf(firstSelectedItem);

        // After the reverse, the check uses the lowest selected field. If it is already at the
        // last index, nothing moves.
        if (indexOfFirstSelectedItem < this.sortedFields.size() - 1) {
            for (FieldInfo selectedItem : (List<FieldInfo>) selectedItems) {
                int index = sortedFields.indexOf(selectedItem);
                Collections.swap(this.sortedFields, index, index + 1);
            }
            moveUpItem.setEnabled(true);
            // The lowest field was at the old index and now sits one lower. For example, with 5
            // fields and an old index of 2, 2 < 3 keeps down enabled, since index 3 can still move
            // to 4.
            moveDownItem.setEnabled(indexOfFirstSelectedItem < this.sortedFields.size() - 2);
            fieldViewer.refresh();
        }
        fieldViewer.getTable().showSelection();
        refreshOrder();
    }

    /**
     * Sets the tick on every field in sortedFields, whether or not it is selected.
     */
    protected void tickAll(final boolean selected) {
        for (FieldInfo fieldInfo : (List<FieldInfo>) sortedFields) {
            fieldInfo.setSelected(selected);
        }
        fieldViewer.refresh();
        refreshOrder();
    }

    protected IStructuredSelection currentSelection() {
        return fieldViewer.getStructuredSelection();
    }

    /**
     * Returns a new list on each call, or an empty list before any fields are loaded, so changes
     * to the result never reorder sortedFields.
     */
    protected List getFieldsCopy() {
        return sortedFields == null ? Collections.emptyList() : new ArrayList(sortedFields);
    }

    /**
     * Called after every move, sort and tick, so orderedFields stays in step with sortedFields.
     */
    public void refreshOrder() {
        orderedFields = FieldInfo.selectedNames(sortedFields);
    }

    /**
     * Returns the list from the last refreshOrder itself, not a copy. It is empty until the first
     * refresh.
     */
    public List getOrderedFields() {
        return orderedFields;
    }
}
