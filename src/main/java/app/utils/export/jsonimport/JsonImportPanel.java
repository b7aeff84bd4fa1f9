/*
 * Shows an editable table of JSON import targets, one row per ImportTarget, with columns for the
 * JSON source, target database, target collection, insertion mode and data masking. The
 * constructor creates the table and its editor activation, gives each column a label provider,
 * adds editing support to three of them and sets weighted widths. It then feeds the given list
 * through ArrayContentProvider. A context menu sets the database, collection or insertion mode on
 * the selected rows and stays closed when nothing is selected. The two callbacks are kept in
 * package-visible fields next to the viewer and table, where the editors and listeners built with
 * this panel can reach them.
 */
package app.utils.export.jsonimport;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.export.ConflictPolicy;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class JsonImportPanel extends Composite {
    final TableViewer tableViewer;
    final Table table;
    final Runnable onChangeCallback;
    final Runnable onRemoveCallback;
    /**
     * Kept as a field, unlike the other editors, because the insertion-mode submenu applies its
     * policies through it in bindInsertionMode.
     */
    private final StrategyEditingSupport insertionModeEditor;

    public JsonImportPanel(final Composite parent, final List<ImportTarget> input,
                           Runnable onChangeCallback,
                           Runnable onRemoveCallback) {
        super(parent, SWT.NONE);

        GridLayout gridLayout = GridLayoutBuilder.withPlatformSpacing()
                .build();
        setLayout(gridLayout);

        this.onChangeCallback = onChangeCallback;
        this.onRemoveCallback = onRemoveCallback;

        table = (Table) WidgetFactory2.tableFactory.createWidget(this);
        final GridData data = LayoutDataBuilder
                .create()
                .grab(true, true)
                .build();
        table.setLayoutData(data);

        tableViewer = new TableViewer(table);

        final ColumnEditorActivation activationStrategy = new ColumnEditorActivation(tableViewer);
        // ColumnViewerEditor feature bits
        final int feature = 40;

        // Editor activation is installed on the viewer before any column gets editing support; the
        // feature value 40 matches the one used in ImportTreePanel.
        TableViewerEditor.create(tableViewer, activationStrategy, feature);

        final TableColumn jsonSourceColumn = new TableColumn(table, SWT.NONE);
        jsonSourceColumn.setText("JSON Source");

        final TableViewerColumn jsonSourceViewerColumn = new TableViewerColumn(tableViewer, jsonSourceColumn);
        jsonSourceViewerColumn.setLabelProvider(new ImportTargetLabelProvider());
        // enableFor is called for each column with the same viewer; the tooltip text comes from
        // each column's label provider.
        ColumnViewerToolTipSupport.enableFor(jsonSourceViewerColumn.getViewer());

        final TableColumn targetDatabaseColumn = new TableColumn(table, SWT.NONE);
        targetDatabaseColumn.setText("Target Database");

        final TableViewerColumn targetDatabaseViewerColumn = new TableViewerColumn(tableViewer, targetDatabaseColumn);
        targetDatabaseViewerColumn.setLabelProvider(new DatabaseColumnLabelProvider());
        // Only the database, collection and insertion-mode columns get editing support; the JSON
        // source and data masking columns are display-only.
        targetDatabaseViewerColumn.setEditingSupport(new DatabaseNameEditor(this));
        ColumnViewerToolTipSupport.enableFor(targetDatabaseViewerColumn.getViewer());

        final TableColumn targetCollectionColumn = new TableColumn(table, SWT.NONE);
        targetCollectionColumn.setText("Target Collection");

        final TableViewerColumn targetCollectionViewerColumn = new TableViewerColumn(tableViewer, targetCollectionColumn);
        targetCollectionViewerColumn.setLabelProvider(new InsertionCollectionLabelProvider());
        targetCollectionViewerColumn.setEditingSupport(new CollectionNameEditor(this));
        ColumnViewerToolTipSupport.enableFor(targetCollectionViewerColumn.getViewer());

        final TableColumn insertionModeColumn = new TableColumn(table, SWT.NONE);
        insertionModeColumn.setText("Insertion mode");

        final TableViewerColumn insertionModeViewerColumn = new TableViewerColumn(tableViewer, insertionModeColumn);
        insertionModeViewerColumn.setLabelProvider(new InsertionModeLabelProvider());
        insertionModeEditor = new StrategyEditingSupport(this);
        insertionModeViewerColumn.setEditingSupport(insertionModeEditor);
        ColumnViewerToolTipSupport.enableFor(insertionModeViewerColumn.getViewer());

        final TableColumn dataMaskingColumn = new TableColumn(table, SWT.NONE);
        dataMaskingColumn.setText("Data masking");

        final TableViewerColumn dataMaskingViewerColumn = new TableViewerColumn(tableViewer, dataMaskingColumn);
        dataMaskingViewerColumn.setLabelProvider(new MaskedFieldsLabelProvider());
        ColumnViewerToolTipSupport.enableFor(dataMaskingViewerColumn.getViewer());

        final TableColumnLayout columnLayout = new TableColumnLayout();
        columnLayout.setColumnData(jsonSourceColumn,
                new ColumnWeightData(4));
        columnLayout.setColumnData(targetDatabaseColumn,
                new ColumnWeightData(4));
        columnLayout.setColumnData(targetCollectionColumn,
                new ColumnWeightData(4));
        columnLayout.setColumnData(insertionModeColumn,
                new ColumnWeightData(4));
        columnLayout.setColumnData(dataMaskingColumn,
                new ColumnWeightData(4));
        // From here the composite is laid out by this TableColumnLayout; all five columns have
        // weight 4, so each gets a fifth of the width.
        this.setLayout(columnLayout);

        // ArrayContentProvider reads the list again on each refresh, so later refresh() calls show
        // changes made to the same list.
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        tableViewer.setInput(input);

        createContextMenu();
        addTableListeners();
        // Packing comes last, after columns, input, menu and listeners are all in place.
        table.pack();
    }

    /**
     * The menu belongs to the table and acts on its current selection. The database and collection
     * items delegate to listener classes built with this panel, while insertion-mode items are
     * bound inline, one per policy.
     */
    private void createContextMenu() {
        Menu contextMenu = new Menu(table);

        MenuItem setTargetDatabase = new MenuItem(contextMenu, SWT.NONE);
        setTargetDatabase.setText("Set Target Database...");
        setTargetDatabase.addSelectionListener(new TargetDatabaseListener(this));

        MenuItem setTargetCollection = new MenuItem(contextMenu, SWT.NONE);
        setTargetCollection.setText("Set Target Collection...");
        setTargetCollection.addSelectionListener(new TargetCollectionListener(this));

        final MenuItem setInsertionMode = new MenuItem(contextMenu, SWT.CASCADE);
        setInsertionMode.setText("Set Insertion Mode...");

        Menu submenu = new Menu(contextMenu);
        // One submenu item per ConflictPolicy constant, in declaration order and labelled with its
        // long description; OVERWRITE_EXISTING is the only item flagged as selected.
        for (ConflictPolicy policy : ConflictPolicy.values()) {
            MenuItem policyItem = new MenuItem(submenu, SWT.NONE);
            policyItem.setText(policy.toLongDescription());
            bindInsertionMode(policyItem, policy);
            if (policy == ConflictPolicy.OVERWRITE_EXISTING) {
                policyItem.setSelection(true);
            }
        }
        setInsertionMode.setMenu(submenu);

        table.setMenu(contextMenu);
    }

    /**
     * One click applies the policy through the insertion-mode editor to every selected row holding
     * an ImportTarget. Rows with other data are logged and skipped, so a mixed selection is
     * updated only partly.
     */
    private void bindInsertionMode(MenuItem policyItem, ConflictPolicy policy) {
        policyItem.addListener(SWT.Selection, event -> {
            final TableItem[] selected = table.getSelection();
            for (TableItem tableItem : selected) {
                Object data = tableItem.getData();
                if (!(data instanceof ImportTarget)) {
                    Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", data, data.getClass());
                } else {
                    insertionModeEditor.setStrategy(data, policy);
                }
            }
        });
    }

    private void addTableListeners() {
        // Vetoing MenuDetect with an empty selection keeps the context menu closed, since every
        // menu action works on the selected rows.
        table.addListener(SWT.MenuDetect, event -> {
            if (table.getSelectionCount() == 0) {
                event.doit = false;
            }
        });
        table.addKeyListener(new DeleteKeyHandler(this));
    }

    public void refresh() {
        tableViewer.refresh();
    }

    /**
     * Tests each table item's data against the predicate and replaces the selection with the
     * matches, in table order; no match clears the selection. Each item's data is cast to
     * ImportTarget, so every row must hold one.
     */
    public void selectWhere(Predicate<? super ImportTarget> predicate) {
        table.setSelection(Arrays.stream(table.getItems())
                .filter(item -> predicate.test((ImportTarget) item.getData()))
                .collect(Collectors.toList())
                .toArray(new TableItem[0]));
    }

    public List getSelectedIndices() {
        // Ints.asList gives a fixed-size List view backed by the index array SWT returned; an
        // empty selection yields an empty list.
        return Ints.asList(table.getSelectionIndices());
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        tableViewer.addSelectionChangedListener(listener);
    }
}
