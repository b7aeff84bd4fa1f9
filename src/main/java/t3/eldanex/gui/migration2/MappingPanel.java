package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import app.veltavio.SqlSource;
import app.utils.Predicates2;
import app.utils.gui.EnumCombo;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.JoinColumnPair;
import t3.veltavio.jdbc.SqlRelation;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Selection of a new dataset joined to an existing one: the dataset to join to, the table to read
 * and the join conditions (a column of each side per row, chosen in the cells). Foreign keys
 * between the two tables propose the conditions. An optional custom panel from the factory sits
 * below.
 */
class MappingPanel extends Composite {

    private final ValueSpec model;
    private final EnumCombo<Dataset> datasetCombo;
    private final ObjectPickerComposite tablePicker;
    private final TableViewer conditionViewer;
    private final Composite customPanel;

    /**
     * This is the working list; rows may have a null side on either or both columns. The viewer
     * only gets an array copy, so every change here needs refreshConditions.
     */
    private final List<JoinColumnPair> conditions = new ArrayList<>();
    private List<String> datasetColumns = Collections.emptyList();
    private List<String> tableColumns = Collections.emptyList();

    private Dataset dataset;
    private SqlSource table;
    /**
     * This starts as a no-op because the constructor already notifies through applyModel and
     * proposeConditions, before any listener can be set.
     */
    private Consumer<DatasetSelection> selectionListener = Predicates2.noOpConsumer();

    /**
     * @param customPanelFactory builds the panel shown below the selection; may be null
     */
    MappingPanel(Composite parent, int style, ValueSpec model, Function<Composite, Composite> customPanelFactory) {
        super(parent, style);
        this.model = model;
        setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        addLabel("Join to dataset:");
        datasetCombo = new EnumCombo<>(this, (Dataset ds) -> ds.getName());
        datasetCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        addLabel("Table:");
        Composite tableRow = new Composite(this, SWT.NONE);
        tableRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        tableRow.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        tablePicker = new ObjectPickerComposite(tableRow, (List<SqlSource>) model.labels, model.dbType, model.transform);
        tablePicker.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(tableRow);
        ToolItem reloadItem = new ToolItem(toolBar, SWT.PUSH);
        reloadItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        reloadItem.setToolTipText("Reload the columns of the dataset and the table");
        reloadItem.addSelectionListener(new ReloadSelectionListener(this));

        addLabel("Join condition:");
        ToolBar conditionToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(this);
        ToolItem addItem = new ToolItem(conditionToolBar, SWT.PUSH);
        addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addItem.setToolTipText("Add join condition");
        addItem.addSelectionListener(new SelectionHandler(this));

        Table conditionTable = (Table) WidgetFactory2.tableFactory.createWidget(this);
        conditionTable.setHeaderVisible(true);
        conditionTable.setLinesVisible(true);
        conditionTable.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).span(2, 1).size(-1, 100).build());
        conditionViewer = new TableViewer(conditionTable);
        conditionViewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn datasetColumn = new TableViewerColumn(conditionViewer, SWT.NONE);
        datasetColumn.getColumn().setText("Dataset column");
        datasetColumn.getColumn().setWidth(200);
        datasetColumn.setLabelProvider(new SourceColumnLabelProvider(this));
        datasetColumn.setEditingSupport(new ConditionEditingSupport(true));

        TableViewerColumn equalsColumn = new TableViewerColumn(conditionViewer, SWT.NONE);
        equalsColumn.getColumn().setWidth(30);
        equalsColumn.getColumn().setAlignment(SWT.CENTER);
        equalsColumn.setLabelProvider(new EqualsLabelProvider(this));

        TableViewerColumn tableColumn = new TableViewerColumn(conditionViewer, SWT.NONE);
        tableColumn.getColumn().setText("Table column");
        tableColumn.getColumn().setWidth(200);
        tableColumn.setLabelProvider(new ColumnNameLabelProvider(this));
        tableColumn.setEditingSupport(new ConditionEditingSupport(false));

        Menu menu = new Menu(conditionTable);
        conditionTable.setMenu(menu);
        menu.addMenuListener(new PanelMenuListener(this, menu));

        if (customPanelFactory != null) {
            customPanel = customPanelFactory.apply(this);
            customPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(2, 1).build());
        } else {
            customPanel = null;
        }

        // Changing the dataset or the table discards all conditions, including ones edited by
        // hand, and replaces them with the proposed ones.
        datasetCombo.addChangeListener(ds -> {
            dataset = ds;
            datasetColumns = listColumns(ds);
            proposeConditions();
        });
        tablePicker.setChangeHandler(source -> {
            table = source;
            tableColumns = listColumns(source);
            proposeConditions();
        });

        applyModel();
    }

    /**
     * Picks a column of one side of a condition from the columns of that side.
     */
    private final class ConditionEditingSupport extends EditingSupport {
        private final boolean datasetSide;

        ConditionEditingSupport(boolean datasetSide) {
            super(conditionViewer);
            this.datasetSide = datasetSide;
        }

        private List<String> columns() {
            return datasetSide ? datasetColumns : tableColumns;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            ComboBoxCellEditor editor = new ComboBoxCellEditor(conditionViewer.getTable(),
                    columns().toArray(new String[0]), SWT.READ_ONLY);
            CCombo combo = (CCombo) editor.getControl();
            // A choice in the list is applied at once, not only when the editor loses focus.
            if (datasetSide) {
                combo.addSelectionListener(new ComboIndexListener((target, index) -> conditionViewer.applyEditorValue(), element, combo));
            } else {
                combo.addSelectionListener(new ComboIndexSelector((target, index) -> conditionViewer.applyEditorValue(), element, combo));
            }
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            // With no columns (no dataset or table, no converter, or a failed listing), the cells
            // cannot be edited.
            return !columns().isEmpty();
        }

        @Override
        protected Object getValue(Object element) {
            JoinColumnPair pair = (JoinColumnPair) element;
            String column = datasetSide ? pair.getParentColumn() : pair.getChildColumn();
            // -1 means no selection. It is returned both for an unset side and for a column that
            // is no longer in the current list.
            return column == null ? -1 : columns().indexOf(column);
        }

        @Override
        protected void setValue(Object element, Object value) {
            int index = (Integer) value;
            // The row is found by identity. It is -1 when the row was removed while the editor was
            // open; the edit is then dropped, as is an out-of-range index.
            int position = indexOf((JoinColumnPair) element);
            if (index < 0 || index >= columns().size() || position < 0) {
                return;
            }
            JoinColumnPair pair = (JoinColumnPair) element;
            String column = columns().get(index);
            // The pair is replaced by a new one rather than changed in place. The viewer is then
            // given a fresh array of the list.
            conditions.set(position, datasetSide ? new JoinColumnPair(column, pair.getChildColumn())
                    : new JoinColumnPair(pair.getParentColumn(), column));
            refreshConditions();
            notifySelection();
        }
    }

    /**
     * Identity rather than equals, so two rows with the same columns are still told apart.
     */
    private int indexOf(JoinColumnPair pair) {
        for (int i = 0; i < conditions.size(); i++) {
            if (conditions.get(i) == pair) {
                return i;
            }
        }
        return -1;
    }

    private void addLabel(String text) {
        Label label = new Label(this, SWT.NONE);
        label.setText(text);
        label.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).build());
    }

    /**
     * Selects the model's initial dataset and table and its join conditions, or the conditions the
     * foreign keys propose when it has none; then tells the selection listener.
     */
    public void populate(ValueSpec source) {
        // This notify covers the path where applyModel keeps the model's own conditions without
        // notifying. When conditions are proposed, the listener is told twice.
        applyModel();
        notifySelection();
    }

    private void applyModel() {
        List<Dataset> datasets = (List<Dataset>) model.keys;
        // The model's dataset is used only when the model is not simple and the dataset is in the
        // list. Otherwise the first dataset is used, or null when the list is empty.
        Dataset initialDataset = (!model.simple && datasets.contains(model.valueType)) ? model.valueType
                : (datasets.isEmpty() ? null : datasets.get(0));
        datasetCombo.setItems(datasets, initialDataset);
        dataset = initialDataset;
        datasetColumns = listColumns(dataset);

        List<SqlSource> tables = (List<SqlSource>) model.labels;
        SqlSource initialTable = (!model.simple && tables.contains(model.dbType)) ? model.dbType
                : (tables.isEmpty() ? null : tables.get(0));
        tablePicker.select(initialTable);
        table = initialTable;
        tableColumns = listColumns(table);

        conditions.clear();
        if (!model.simple && model.extras != null && !model.extras.isEmpty()) {
            // The model's conditions are taken as given, half-filled ones included. Unlike
            // proposeConditions, this path does not notify the listener.
            conditions.addAll((List<JoinColumnPair>) model.extras);
            refreshConditions();
        } else {
            proposeConditions();
        }
    }

    /**
     * Reads the columns of the dataset and of the table again.
     */
    final void reload() {
        datasetColumns = listColumns(dataset);
        tableColumns = listColumns(table);
        // Conditions are kept across a reload. A column that no longer exists stays in its
        // condition but shows no selection in its editor.
        refreshConditions();
        notifySelection();
    }

    private List<String> listColumns(Dataset ds) {
        if (ds == null || model.converter == null) {
            return Collections.emptyList();
        }
        try {
            // A failed listing is logged and treated as having no columns, so the panel still
            // builds.
            return new ArrayList<>((List<String>) model.converter.listFields(ds));
        } catch (Exception e) {
            Logger.error(e, "Cannot list the columns of dataset " + ds.getName());
            return Collections.emptyList();
        }
    }

    private List<String> listColumns(SqlSource source) {
        if (source == null || model.converter == null) {
            return Collections.emptyList();
        }
        try {
            return new ArrayList<>((List<String>) model.converter.listFields(source));
        } catch (Exception e) {
            Logger.error(e, "Cannot list the columns of table " + source.getQualifiedName());
            return Collections.emptyList();
        }
    }

    /**
     * Replaces the conditions with the column pairs of a foreign key between the dataset's table
     * and the chosen table, in either direction. Without one, a single empty condition is left.
     */
    private void proposeConditions() {
        conditions.clear();
        if (dataset instanceof FullTableDataset && table != null) {
            SqlSource datasetTable = ((FullTableDataset) dataset).toTableRef().trimmed();
            SqlSource chosenTable = table.trimmed();
            for (SqlRelation relation : (List<SqlRelation>) model.rows) {
                SqlSource from = relation.getTable().trimmed();
                SqlSource to = relation.getReferencedTable().trimmed();
                // Only the column pairs that line up are used: a relation with 3 columns and 2
                // referenced columns yields 2 conditions.
                int count = Math.min(relation.getColumns().size(), relation.getReferencedColumns().size());
                // When the chosen table references the dataset's table, its referenced columns go
                // on the dataset side. Either way, each pair is (dataset column, table column),
                // and the first matching relation wins.
                if (chosenTable.equals(from) && datasetTable.equals(to)) {
                    for (int i = 0; i < count; i++) {
                        conditions.add(new JoinColumnPair(relation.getReferencedColumns().get(i), relation.getColumns().get(i)));
                    }
                    break;
                } else if (datasetTable.equals(from) && chosenTable.equals(to)) {
                    for (int i = 0; i < count; i++) {
                        conditions.add(new JoinColumnPair(relation.getColumns().get(i), relation.getReferencedColumns().get(i)));
                    }
                    break;
                }
            }
        }
        // One empty row is always left to edit. getCurrentSelection skips it, so validation then
        // reports that no join condition is given.
        if (conditions.isEmpty()) {
            conditions.add(new JoinColumnPair(null, null));
        }
        refreshConditions();
        notifySelection();
    }

    private void refreshConditions() {
        conditionViewer.setInput(conditions.toArray());
    }

    /**
     * Context menu of the condition table: add a condition, remove the selected ones.
     */
    final void populateMenu(Menu menu) {
        ActionRegistry actions = new ActionRegistry();
        actions.addAction("&Add join condition", this::addCondition);
        // The selection is captured when the menu opens. Each position is looked up again after
        // earlier removals, so indices stay right.
        List<?> selected = conditionViewer.getStructuredSelection().toList();
        actions.addAction("&Remove join condition", !selected.isEmpty(), () -> {
            for (Object pair : selected) {
                int position = indexOf((JoinColumnPair) pair);
                if (position >= 0) {
                    conditions.remove(position);
                }
            }
            refreshConditions();
            notifySelection();
        });
        MenuUtil.clearItems(menu);
        MenuUtil.addSections(menu, actions);
    }

    /**
     * Adds an empty condition, whose columns are then chosen in its cells.
     */
    final void addCondition() {
        conditions.add(new JoinColumnPair(null, null));
        refreshConditions();
        notifySelection();
    }

    public void setSelectionListener(Consumer<DatasetSelection> listener) {
        // A null listener is replaced by the no-op so that notifySelection never needs a null
        // check.
        this.selectionListener = listener == null ? Predicates2.noOpConsumer() : listener;
    }

    private void notifySelection() {
        selectionListener.accept(getCurrentSelection());
    }

    /**
     * The current state; conditions with a missing side are left out and make it invalid.
     */
    public DatasetSelection getCurrentSelection() {
        List<JoinColumnPair> pairs = new ArrayList<>();
        boolean incomplete = false;
        for (JoinColumnPair pair : conditions) {
            // Fully empty rows are dropped silently. Only a row with exactly one side set marks
            // the selection incomplete.
            if (pair.getParentColumn() == null && pair.getChildColumn() == null) {
                continue;
            }
            if (pair.getParentColumn() == null || pair.getChildColumn() == null) {
                incomplete = true;
                continue;
            }
            pairs.add(pair);
        }
        return new DatasetSelection(dataset, table, pairs, incomplete);
    }

    public Composite getCustomPanel() {
        return customPanel;
    }
}
