/*
 * Builds an SWT tab for editing how SQL datasets map into a document tree. The left split holds an
 * optional SQL query editor, a schema tree of the mapping and a datasets tree. The right side
 * holds the NULL and error strategy combos and a result preview. Edits made through the trees,
 * dialogs or combos change the shared NodeTree configuration or the ConversionSettings, then call
 * refreshAll, which stamps lastChange, runs the registered listeners, redraws both trees, resets
 * toolbar states and restarts the preview. Dialog-driven edits go through runWhenCurrent, which
 * prefetches metadata first and drops the edit if refreshAll ran during the fetch.
 */
package t3.eldanex.gui.migration2;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.banner.Messages;
import app.veltavio.SqlSource;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlRelation;
import t3.veltavio.jdbc.SqlTable;
import t3.veltavio.settings.ConversionSettings;
import app.utils.AppInfo;
import app.utils.NameValidator;
import app.utils.ListUtils;
import app.utils.ListUtil;
import app.utils.state.AppState;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.connection.PageSizeSettings;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullFieldStrategy;
import app.utils.gui.EnumCombo;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.verify.IntRangeVerifier;
import t3.utils.verify.TextIntHelper;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.mongoimport.ColumnRef;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.DatasetCache;
import app.utils.mongoimport.FieldLister;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.ImportConfig;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.LineageIndex;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.NodeTreeBuilder;
import app.utils.mongoimport.ObjectNode;
import app.utils.mongoimport.TreeNode;
import app.utils.mongoimport.UnnamedSource;
import t3.utils.al.mapping.SqlDatasetReader;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.transfer.MigrationTask;
import t3.utils.transfer.CancellableCallback;
import t3.utils.export.sink.CollectingSink;

/**
 * SQL 迁移的映射编辑标签页：查询、结构视图、数据集视图和结果预览。
 */
public final class MigrationTab extends BaseComposite implements Lifecycle {

    /**
     * Tree of datasets bound to the configuration. It receives the dataset selected in schemaView
     * and carries the edit, rename and relationship actions wired in buildDatasetTree.
     */
    DatasetTreePanel datasetView;
    /**
     * Tree of the mapped fields. The keys of its buildActionMap decide which bound toolbar items
     * are enabled.
     */
    FieldTreeComposite schemaView;

    /**
     * Also serves as the readiness guard in updateItemStates: while it is null or disposed, that
     * method does nothing.
     */
    private ToolItem cleanupItem;
    /**
     * Assigned only in buildQueryEditor, so it stays null unless the root dataset is a
     * CustomQueryDataset. showOutOfDate enables it, and a blank query disables it.
     */
    ToolItem applyItem;

    /**
     * Like applyItem, it is created only for custom-query roots.
     */
    NotificationBanner outOfDateBanner;

    /**
     * 结果预览窗格。
     */
    final PageSizeSettings previewPane;
    /**
     * Callback of the most recent preview run. startPreview calls cancel on it before storing the
     * new run's callback.
     */
    private CancellableCallback runningPreview;

    /**
     * Read by startPreview. When checked, the number in limitText is passed as the array length
     * cap; when unchecked, -1 is passed.
     */
    Button limitCheckbox;
    Text limitText;

    /**
     * Owning editor. It supplies the SQL connection, the schema cache, job progress reporting and
     * metadata prefetching.
     */
    final MigrationFromSqlTab migrationContext;
    final ImportConfig sourceProvider;
    /**
     * Mutable mapping tree shared by reference with both tree views and every preview run, so
     * edits made through the views apply to this same instance.
     */
    NodeTree configuration;
    private final ConversionSettings sqlSettings;
    /**
     * Run at the very start of every refreshAll, before the disposal check, so they fire even
     * after this tab is disposed.
     */
    private List<Runnable> refreshListeners = new ArrayList<>();
    
    /**
     * Stamp of the latest refreshAll, compared in runWhenCurrent's prefetch callback. It is
     * volatile so a read from any thread sees the latest stamp.
     */
    private volatile Instant lastChange;
    /**
     * Each pair holds a toolbar item and the actions that can enable it. Iteration order does not
     * matter, because each pair only sets its own item.
     */
    private final Set<Pair<ToolItem, List<MappingAction>>> itemActions
            = new HashSet<>();
    /**
     * Datasets picked in the one-to-many dialog, keyed by name. resolveReference consults them,
     * but a configuration dataset with the same name replaces the entry.
     */
    final Map<String, Dataset> pendingDatasets = new HashMap<>();
    /**
     * Field lister handed to the dialogs and used by listColumnRefs to list a dataset's field
     * names.
     */
    final FieldLister datasetCallbacks = new DelegatingDataProvider(this);

    private static final String TAB_NAME = "MigrationFromSqlUnitTab";

    /**
     * 创建迁移映射编辑标签页。
     *
     * @param parent      父组件
     * @param sqlTarget   SQL 数据目标
     * @param fromSqlEditor SQL 编辑器
     */
    MigrationTab(final Composite parent, final ImportConfig sqlTarget,
                          final MigrationFromSqlTab fromSqlEditor) {
        super(parent, 0);
        this.migrationContext = fromSqlEditor;
        this.sourceProvider = sqlTarget;
        // Captured once here. Every view built below is bound to this same NodeTree instance.
        this.configuration = sqlTarget.getImportConfiguration();
        this.sqlSettings = sqlTarget.getRowToDocumentOptions();

        setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).spacing(0, 5).build());

        SashForm fromSqlPanel = new ResizableSashForm(this, SWT.HORIZONTAL);
        fromSqlPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        fromSqlPanel.setSashWidth(SwtUtils.scaleX(8));

        ResizableSashForm fromSqlSashForm = new ResizableSashForm(
                fromSqlPanel, SWT.VERTICAL);

        fromSqlSashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        fromSqlSashForm.setSashWidth(SwtUtils.scaleY(5));

        // Children are added in order, and setWeights needs exactly one weight per child: three
        // panes get 33/34/33 and two get 70/30. Both branches create schemaView and datasetView,
        // and the constructor's later calls on them depend on that.
        if (configuration.getRootDataset() instanceof CustomQueryDataset) {
            // 包含自定义 SQL 查询编辑器的数据集的特殊拆分
            buildQueryEditor(fromSqlSashForm);
            buildSchemaPanel(fromSqlSashForm);
            buildDatasetPanel(fromSqlSashForm);
            fromSqlSashForm.setWeights(new int[]{33, 34, 33});
        } else {
            buildSchemaPanel(fromSqlSashForm);
            buildDatasetPanel(fromSqlSashForm);
            fromSqlSashForm.setWeights(new int[]{70, 30});
        }

        // Second child of the horizontal sash. It holds the options row and the preview.
        Composite rightMain = new Composite(fromSqlPanel, 0);
        rightMain.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        rightMain.setLayout(GridLayoutBuilder.create().build());

        Composite optionsRow = new Composite(rightMain, 0);
        optionsRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        optionsRow.setLayout(GridLayoutBuilder.create().spacing(5, 5).marginSize(0, 5).columns(3).build());

        Label nullOptionsLabel = new Label(optionsRow, 0);
        nullOptionsLabel.setText("SQL NULL values: ");

        // Picking a strategy writes it into sqlSettings and calls refreshAll, so the preview
        // reruns with the new handling.
        EnumCombo<NullFieldStrategy> combo1 = EnumCombo.forEnum(optionsRow, NullFieldStrategy.class,
                sqlSettings.getNullFieldStrategy(), NullFieldStrategy::getUserFriendlyDescription);
        combo1.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        combo1.addChangeListener(value -> {
            sqlSettings.setNullFieldStrategy(value);
            refreshAll();
        });
        SwtUtils.addInfoIcon(optionsRow, "How to handle SQL NULL values");

        Label errorOptionsLabel = new Label(optionsRow, 0);
        errorOptionsLabel.setText("On error: ");

        EnumCombo<BadFieldStrategy> combo2 = EnumCombo.forEnum(optionsRow, BadFieldStrategy.class,
                sqlSettings.getBadFieldStrategy(), BadFieldStrategy::getUserFriendlyDescription);
        combo2.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        combo2.addChangeListener(value -> {
            sqlSettings.setBadFieldStrategy(value);
            refreshAll();
        });
        SwtUtils.addInfoIcon(optionsRow, "How to handle errors on data import");

        // The consumer fills the preview's toolbar area with the array-limit controls.
        // startPreview reads limitCheckbox and limitText, so the consumer must have run before the
        // first preview starts.
        previewPane = new PageSizeSettings(rightMain,
                SWT.BORDER, true, new Consumer<Composite>() {
            @Override
            public void accept(Composite toolBar) {
                final Composite rowContainer = new Composite(toolBar, 0);
                rowContainer.setLayoutData(LayoutDataBuilder.create().build());
                rowContainer.setLayout(GridLayoutBuilder.swtDefaults().columns(2).build());

                String tip = "If enabled, all arrays in the preview will be limited to this length. "
                        + "Use this if your intended result has very large array which would otherwise slow down the preview";

                limitCheckbox = new Button(rowContainer, SWT.CHECK);
                limitCheckbox.setLayoutData(LayoutDataBuilder.create().build());
                limitCheckbox.setText("Limit length of arrays in preview");
                limitCheckbox.setToolTipText(tip);
                // Checked by default with a limit of 5, so the first preview caps arrays at 5
                // elements.
                limitCheckbox.setSelection(true);
                limitCheckbox.addSelectionListener(new LimitToggleListener(MigrationTab.this));

                limitText = new Text(rowContainer, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
                limitText.setText("5");
                limitText.setLayoutData(LayoutDataBuilder.create()
                        .alignment(SWT.FILL, SWT.CENTER).grab(true, false)
                        .size(30, -1).build());
                limitText.setToolTipText(tip);

                ShortcutTable keymap = new ShortcutTable();
                // When the key accepted by the matcher is pressed, the typed number is clamped
                // into 0 to 999 and the preview reruns. Typing alone does not start a refresh.
                keymap.newBuilder(ShortcutBinder.plainKeyMatcher())
                        .onMatch(() -> {
                            TextIntHelper.readClampedInt(limitText, 0, 999);
                            refreshAll();
                        });

                limitText.addKeyListener(ShortcutListeners.keyListener(keymap));
                limitText.addVerifyListener(new IntRangeVerifier(-1, 1000));

            }
        });
        previewPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // The explicit updateItemStates call sets the initial enabled state of every bound item
        // and of the cleanup button.
        schemaView.selectFirstDataSet();
        updateItemStates();

        // Without a connection no preview starts here. refreshAll clears the pane in that case.
        if (getSqlEditor() != null) {
            startPreview();
        }
    }

    /**
     * Builds the query pane used for custom-query roots: a header with apply and default-mapping
     * buttons, a hidden out-of-date banner, and an SQL editor seeded with the root's query.
     */
    private void buildQueryEditor(ResizableSashForm visualViewSash) {
        Composite group1 = new Composite(visualViewSash, 0);
        group1.setLayoutData(LayoutDataBuilder.create().build());
        group1.setLayout(GridLayoutBuilder.create().build());

        Composite header = new Composite(group1, 0);
        header.setLayoutData(LayoutDataBuilder.create().build());
        header.setLayout(GridLayoutBuilder.swtDefaults().marginSize(0, 5).columns(3).build());

        Label label = new Label(header, 0);
        label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).build());
        label.setText("SQL Query");

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(header);
        toolBar.setLayoutData(LayoutDataBuilder.create().build());

        applyItem = new ToolItem(toolBar, SWT.PUSH);
        applyItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        applyItem.setToolTipText("Apply query and refresh preview");
        // Disabled at first because the loaded query is the one the preview already reflects.
        applyItem.setEnabled(false);

        // 生成默认映射按钮
        ToolItem updateMappingItem = new ToolItem(toolBar, SWT.PUSH);
        updateMappingItem.setToolTipText("Create default mapping for query");
        updateMappingItem.setImage(IconRegistry2.getIcon(GuiIcon.Document));
        updateMappingItem.setEnabled(true);

        outOfDateBanner = new NotificationBanner(group1, SWT.BORDER, true);
        outOfDateBanner.setVisible(false);

        ContentAssistHelper text = new ContentAssistHelper(group1, SWT.BORDER, LogLanguage.SQL, 2);
        text.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // The cast relies on the constructor calling this method only when the root is a
        // CustomQueryDataset.
        text.setText(((CustomQueryDataset) configuration.getRootDataset()).getQuery());

        text.addEditorModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // A blank or whitespace-only query hides the banner and disables both buttons. Any
                // other edit, even one that restores the original text, marks the results out of
                // date and enables apply.
                if (text.getText().trim().isEmpty()) {
                    outOfDateBanner.dismiss(Messages.RESULTS_OUT_OF_DATE);
                    outOfDateBanner.setVisible(false);
                    applyItem.setEnabled(false);
                    updateMappingItem.setEnabled(false);
                } else {
                    updateMappingItem.setEnabled(true);
                    showOutOfDate();
                }
            }
        });

        // Both listeners get the editor itself, so they read the query text current at click time.
        applyItem.addSelectionListener(new RunQuerySelectionListener(this, text));
        updateMappingItem.addSelectionListener(new CreateDefaultMappingListener(this, text));
    }

    /**
     * 显示查询已更改的通知。
     */
    private void showOutOfDate() {
        // Among the listeners set up in this file, this is the only place applyItem gets enabled.
        // It runs on each non-blank edit.
        applyItem.setEnabled(true);
        outOfDateBanner.warning(Messages.RESULTS_OUT_OF_DATE,
                "Click refresh to execute the new query and update the preview, "
                        + "or create new default mapping if the schema was affected. "
                        + "Destructive statements may lead to data loss.");
        outOfDateBanner.setVisible(true);
    }

    /**
     * The toolbar is built before the tree, so cleanupItem exists before schemaView's selection
     * listeners can call updateItemStates.
     */
    private void buildSchemaPanel(ResizableSashForm fromSqlSashForm) {
        Composite group2 = new Composite(fromSqlSashForm, 0);
        group2.setLayoutData(LayoutDataBuilder.create().build());
        group2.setLayout(GridLayoutBuilder.create().build());

        buildSchemaToolbar(group2);
        buildSchemaTree(group2);
    }

    private void buildDatasetPanel(ResizableSashForm fromSqlSashForm) {
        Composite datasetGroup = new Composite(fromSqlSashForm, 0);
        datasetGroup.setLayoutData(LayoutDataBuilder.create().build());
        datasetGroup.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0, 5, 0).build());

        Label label1 = new Label(datasetGroup, 0);
        label1.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).build());
        label1.setText("Datasets view");
        buildDatasetTree(datasetGroup);
    }

    private void buildDatasetTree(Composite group2) {
        datasetView = new DatasetTreePanel(group2, 0);
        datasetView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // Long jobs started by the tree are reported through the owning editor's validateJob.
        datasetView.setProgressReporter(migrationContext::validateJob);
        datasetView.setNodeTree(configuration);

        // Edits a non-root dataset's source table, parent dataset and join conditions. Only
        // FullTableDataset and UnnamedSource are handled; other types are logged and ignored.
        datasetView.setEditPropertiesAction((collection, mapping) -> {
            Dataset dataset = mapping.getDataset();
            if (!(dataset instanceof FullTableDataset) && !(dataset instanceof UnnamedSource)) {
                Logger.error("This action is not implemented for this dataset type");
                return;
            }

            // Runs inside runWhenCurrent so the foreign-key and column lookups below use
            // prefetched metadata. The edit is dropped if the configuration changed during the
            // fetch.
            runWhenCurrent(() -> {
                // Every dataset visible in the collection except the one being edited. For
                // example, with datasets A, B and C, editing B gives [A, C].
                List<Dataset> related = (List) listDatasets(collection).stream()
                        .filter(ds -> !ds.equals(dataset))
                        .collect(Collectors.toList());

                // Collectors.toMap throws IllegalStateException on duplicate keys, so this depends
                // on the related dataset names being unique.
                Map<String, Dataset> relatedByName = related.stream()
                        .collect(Collectors.toMap(Dataset::getName, ds -> ds));

                // Preselects the current table for a FullTableDataset. Otherwise it takes the
                // first related table, or null if there is none.
                SqlSource preselected;
                if (dataset instanceof FullTableDataset) {
                    preselected = ((FullTableDataset) dataset).toTableRef();
                } else {
                    preselected = collectRelatedTables(related).stream().findFirst().orElse(null);
                }

                SingleSourceDialog editor = new SingleSourceDialog(getShell(), ValueSpec.of(
                        related, collectRelatedTables(related), collectTables(related),
                        datasetCallbacks, this::selectTable,
                        relatedByName.get(mapping.getParentDatasetName()), preselected,
                        mapping.getJoinConditions(), new ArrayList<>()));
                editor.setTitle("Edit dataset properties");

                // Any result other than 0 leaves the mapping untouched.
                if (editor.open() != 0) {
                    return;
                }

                // renameDataset is called with the old name while the mapping still holds the old
                // dataset, and only then is the new dataset set. toDatasetRef reserves every
                // current name, including the old one, when choosing the new name.
                Dataset oldDataset = mapping.getDataset();
                FullTableDataset newDataset = toDatasetRef(editor.getTable());
                configuration.renameDataset(oldDataset.getName(), newDataset.getName());

                mapping.setDataset(newDataset);
                // The chosen data source's name becomes the parent dataset name, and the join
                // conditions are replaced by the dialog's list as a whole.
                mapping.setParentDatasetName(editor.getDataSource().getName());
                mapping.setJoinConditions(editor.getItems());

                refreshAll();
            });
        });

        // 更换根数据集所用的表
        datasetView.setRootEditAction(node -> {
            // Same type restriction as the property editor, but unsupported types return silently
            // without logging.
            Dataset dataset = node.getMainDataset();
            if (!(dataset instanceof FullTableDataset) && !(dataset instanceof UnnamedSource)) {
                return;
            }

            runWhenCurrent(() -> {
                // chooseTable returns null when there is no connection, the dialog is cancelled or
                // nothing is selected. Each of these leaves the root unchanged.
                SqlSource table = chooseTable("Choose root dataset table", getShell());
                if (table == null) {
                    return;
                }

                FullTableDataset ref = toDatasetRef(table);
                configuration.renameDataset(dataset.getName(), ref.getName());
                node.setMainDataset(ref);
                refreshAll();
            });
        });

        datasetView.setArrayEditAction(dsNode -> {
            runWhenCurrent(() -> {
                Dataset dataset = dsNode.getCollection().getMainDataset();
                if (!(dataset instanceof FullTableDataset) && !(dataset instanceof UnnamedSource)) {
                    Logger.error("This action is not implemented for this dataset type");
                    return;
                }

                // A fresh LineageIndex is built from the current configuration, and its parent
                // collection supplies the datasets that can join the array.
                LineageIndex lineageIndex = new LineageIndex(configuration);
                NodeState colt = lineageIndex.parentCollectionOf(dsNode.getCollection());
                List<Dataset> arrayDatasets = (List) listDatasets(colt).stream()
                        .filter(ds -> !ds.equals(dataset))
                        .collect(Collectors.toList());

                Dataset currentReferent = dsNode.getCollection().getMainDataset();

                List<SqlSource> availableTables = new ArrayList<>();

                // 包括当前关联的表
                if (currentReferent instanceof FullTableDataset) {
                    availableTables.add(((FullTableDataset) currentReferent).toTableRef());
                }

                // 否则使用所有相关表
                if (availableTables.isEmpty()) {
                    availableTables.addAll(collectRelatedTables(arrayDatasets));
                }

                // The preselected source is the first entry of availableTables. That is the
                // current table whenever the current dataset is a FullTableDataset.
                ValueSpec spec = ValueSpec.of(arrayDatasets,
                        availableTables, collectTables(arrayDatasets),
                        datasetCallbacks, this::selectTable,
                        colt.getMainDataset(), availableTables.stream().findFirst().orElse(null),
                        dsNode.getCollection().getJoinConditions(), new ArrayList<>());
                DatasetSelectionDialog editor = new DatasetSelectionDialog(getShell(), spec);
                editor.setTitle("Edit one-to-many relationship");

                if (editor.open() != 0) {
                    return;
                }

                Dataset arrayDataset = editor.getDataset();
                FullTableDataset table = toDatasetRef(editor.getSelectedSource());
                List<String> selectedFields = editor.getSelectedItems();

                // The whole collection is replaced by a new NodeState built from the chosen table,
                // the chosen parent dataset's name and the selected fields.
                dsNode.replaceCollection(new NodeState(table, arrayDataset.getName(), selectedFields));

                configuration.renameDataset(dataset.getName(), table.getName());
                // The old name is dropped and the new table is registered, so resolveReference can
                // find the new dataset by name.
                pendingDatasets.remove(dataset.getName());
                pendingDatasets.put(table.getName(), table);
                refreshAll();
            });
        });
        // Structural changes in the dataset tree prune unused datasets before refreshing.
        datasetView.setChangeAction(this::refreshConfiguration);
        datasetView.setRenameAction((oldName, newName) -> {
            // Names are trimmed first. For example, renaming "orders" to "  orders " is a no-op
            // because the trimmed name equals the old one.
            String trimmed = newName.trim();
            if (trimmed.equals(oldName)) {
                return;
            }

            if (StringUtils.isBlank(trimmed)) {
                MessageDialogs.showWarning(getShell(), "Empty name", "Please choose a non-blank name");
                return;
            }

            // Any dataset in the configuration, not only those in the same collection, blocks
            // reuse of a name.
            Set<String> existing = configuration.getAllDatasets().stream()
                    .map(Dataset::getName).collect(Collectors.toSet());
            if (existing.contains(trimmed)) {
                MessageDialogs.showWarning(getShell(), "Duplicate dataset name",
                        String.format("This configuration already contains a dataset named '%s'", trimmed));
                return;
            }

            configuration.renameDataset(oldName, trimmed);
            refreshAll();
        });
    }

    /**
     * Each item is enabled when any of its bound actions appears in schemaView's action map.
     * Spacers split the items into dataset, field, edit, move and cleanup groups.
     */
    private void buildSchemaToolbar(Composite group2) {
        Composite filterBar = new Composite(group2, 0);
        filterBar.setLayoutData(LayoutDataBuilder.create().build());
        filterBar.setLayout(GridLayoutBuilder.swtDefaults().columns(2).marginSize(0, 5)
                .horizontalSpacing(SwtUtils.scaleX(16)).build());

        Label viewLabel = new Label(filterBar, SWT.NONE);
        viewLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).build());
        viewLabel.setText("Schema view");

        ToolBar filterToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(filterBar);
        filterToolBar.setLayoutData(LayoutDataBuilder.create().build());

        // 数据集操作
        ToolItem addOneToOneItem = new ToolItem(filterToolBar, SWT.PUSH);
        addOneToOneItem.setImage(IconRegistry2.getIcon(GuiIcon.OneToOneAdd));
        addOneToOneItem.setToolTipText("Add dataset based on a one-to-one relationship. Optionally add all of its columns as fields too.");
        bindAction(addOneToOneItem, MappingAction.ADD_ONE_TO_ONE);
        SwtUtils.createSpacerToolItem(filterToolBar, 16);

        // 字段操作
        ToolItem addFieldItem = new ToolItem(filterToolBar, SWT.PUSH);
        addFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.ColumnAdd));
        addFieldItem.setToolTipText("Add field");
        // With several actions bound, this item is enabled if either ADD_FINAL_FIELD or
        // SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY applies to the current selection.
        bindAction(addFieldItem, Lists.newArrayList(MappingAction.ADD_FINAL_FIELD,
                MappingAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));

        ToolItem addArrayItem = new ToolItem(filterToolBar, SWT.PUSH);
        addArrayItem.setImage(IconRegistry2.getIcon(GuiIcon.ArrayAdd));
        addArrayItem.setToolTipText("Add array");
        bindAction(addArrayItem, Lists.newArrayList(MappingAction.ADD_ARRAY_FIELD,
                MappingAction.SET_ARRAY_AS_CONTENT_OF_ARRAY));

        ToolItem addObjectItem = new ToolItem(filterToolBar, SWT.PUSH);
        addObjectItem.setImage(IconRegistry2.getIcon(GuiIcon.ObjectAdd));
        addObjectItem.setToolTipText("Add object");
        bindAction(addObjectItem, Lists.newArrayList(MappingAction.ADD_OBJECT_FIELD,
                MappingAction.SET_OBJECT_AS_CONTENT_OF_ARRAY));

        SwtUtils.createSpacerToolItem(filterToolBar, 16);

        ToolItem renameItem = new ToolItem(filterToolBar, SWT.PUSH);
        renameItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        renameItem.setToolTipText("Edit / rename");
        bindAction(renameItem, Lists.newArrayList(MappingAction.EDIT, MappingAction.RENAME));

        ToolItem arrayClearItem = new ToolItem(filterToolBar, SWT.PUSH);
        arrayClearItem.setImage(IconRegistry2.getIcon(GuiIcon.ArrayRemove));
        arrayClearItem.setToolTipText("Clear array content");
        bindAction(arrayClearItem, MappingAction.CLEAR_ARRAY);

        ToolItem removeItem = new ToolItem(filterToolBar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        removeItem.setToolTipText("Remove selected");
        bindAction(removeItem, Lists.newArrayList(MappingAction.REMOVE_MULTIPLE_FIELDS,
                MappingAction.REMOVE_ONE_FIELD));

        SwtUtils.createSpacerToolItem(filterToolBar, 16);

        ToolItem moveUpItem = new ToolItem(filterToolBar, SWT.PUSH);
        moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        moveUpItem.setToolTipText("Move selected field up");
        bindAction(moveUpItem, MappingAction.MOVE_FIELD_UP);

        ToolItem moveDownItem = new ToolItem(filterToolBar, SWT.PUSH);
        moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        moveDownItem.setToolTipText("Move selected field down");
        bindAction(moveDownItem, MappingAction.MOVE_FIELD_DOWN);
        SwtUtils.createSpacerToolItem(filterToolBar, 16);

        // 清理按钮
        cleanupItem = new ToolItem(filterToolBar, SWT.PUSH);
        cleanupItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
        cleanupItem.setToolTipText("Clean up unused datasets");
        // Cleanup is not registered in itemActions. updateItemStates enables it from
        // hasUnusedDatasets instead.
        cleanupItem.addSelectionListener(new PanelSelectionListener(this));
    }

    private void buildSchemaTree(Composite group2) {
        schemaView = new FieldTreeComposite(group2, 0);
        schemaView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        schemaView.setProgressReporter(migrationContext::validateJob);
        schemaView.setInput(configuration);
        schemaView.setVisitor(new ConnectionInfoLookup(this));
        // Both listeners run on each selection change. The second one needs datasetView, which the
        // constructor builds after this tree.
        schemaView.addSelectionListener(this::updateItemStates);
        schemaView.addSelectionListener(() -> datasetView.setSelectedSource(schemaView.getSelectedDataSetDefinition()));

        // Unlike dataset renames, field names are not trimmed. A rename is rejected if the name
        // fails validateFieldName or already exists in the same parent. Otherwise the existing
        // field value is stored under the new name through putFieldWithAlias.
        schemaView.setFieldRenameHandler((parent, oldName, newName) -> {
            if (newName.equals(oldName)) {
                return;
            }

            List<String> errors = NameValidator.validateFieldName(newName, "");
            if (!errors.isEmpty()) {
                showInvalidFieldName(errors);
                return;
            }

            if (parent.hasField(newName)) {
                showDuplicateField(newName);
                return;
            }

            parent.putFieldWithAlias(oldName, newName, parent.getField(oldName));
            refreshAll();
        });
    }

    final void showDuplicateField(String name) {
        MessageDialogs.showError(getShell(), "Duplicate field name",
                String.format("This object already contains a field named '%s'", name));
    }

    /**
     * The plural follows the count. For example, ["a"] gives "The dataset 'a' ..." and ["a","b"]
     * gives "The datasets 'a,b' ...", joined with a bare comma.
     */
    final void showUnknownReference(List<String> names) {
        MessageDialogs.showError(getShell(), "Unknown Reference",
                String.format("The dataset" + (names.size() > 1 ? "s" : "") + " '%s' "
                        + "cannot be referenced in the target context", String.join(",", names)));
    }

    final void showInvalidFieldName(List<String> errors) {
        MessageDialogs.showError(getShell(), "Invalid field name", String.join("\n", errors));
    }

    final void showColumnsReadError() {
        MessageDialogs.showError(getShell(), "Cannot read the list of columns",
                AppInfo.getName() + " cannot determine which columns are available in this context");
    }

    final void showReadError(Exception exc) {
        MessageDialogs.showError(getShell(), "Cannot read the list of columns", exc.getMessage());
    }

    public ImportConfig getSourceProvider() {
        return sourceProvider;
    }

    public NodeTree getConfiguration() {
        return configuration;
    }

    public ConversionSettings getSqlSettings() {
        return sqlSettings;
    }

    /**
     * Null when the editor has no connection. Preview and table selection check for this before
     * use.
     */
    private VeltaVioEditor getSqlEditor() {
        return migrationContext.getSqlConnection();
    }

    /**
     * May be null. getDatasetColumns, collectTables and collectReferencedTables return empty lists
     * in that case.
     */
    final DatasetCache getMetadata() {
        return migrationContext.getSchemaCache();
    }

    /**
     * Builds a new builder over whatever cache the owner holds at call time.
     */
    final NodeTreeBuilder createDatasetView() {
        return new NodeTreeBuilder(getMetadata());
    }

    final void refreshConfiguration() {
        configuration.pruneUnused();
        refreshAll();
    }

    private void bindAction(ToolItem item, MappingAction projectionGroup) {
        bindAction(item, Collections.singletonList(projectionGroup));
    }

    /**
     * Registration does two things: it records the pair for enablement and installs the dispatch
     * listener that runs the actions on click.
     */
    private void bindAction(ToolItem item, List<MappingAction> activators) {
        itemActions.add(new Pair<>(item, activators));
        item.addSelectionListener(new ActionDispatchListener(this, activators));
    }

    private void updateItemStates() {
        // Selection listeners can call this after disposal, so a disposed or missing cleanup item
        // ends the update.
        if (SwtUtils.isWidgetDisposedOrNull(cleanupItem)) {
            return;
        }

        Set<MappingAction> activeNodes = schemaView.buildActionMap().keySet();

        for (Pair<ToolItem, List<MappingAction>> pair : itemActions) {
            // For example, removeItem is enabled when either REMOVE_MULTIPLE_FIELDS or
            // REMOVE_ONE_FIELD is available.
            pair.getFirst().setEnabled(pair.getSecond().stream().anyMatch(activeNodes::contains));
        }

        cleanupItem.setEnabled(configuration.hasUnusedDatasets());
    }

    /**
     * An empty list comes back both when there is no cache and when the lookup throws (after an
     * error dialog), so callers cannot tell "no columns" from a failure.
     */
    final List<SqlColumn> getDatasetColumns(Dataset dataset) {
        try {
            if (getMetadata() == null) {
                return Collections.emptyList();
            }

            return getMetadata().getColumns(dataset);
        } catch (Exception exc) {
            showReadError(exc);
            return Collections.emptyList();
        }
    }

    /**
     * Column references for every dataset visible from the collection nearest to the node.
     */
    final List<ColumnRef> resolveRelated(TreeNode node) {
        return collectDatasets(new LineageIndex(configuration).nearestCollectionOf(node));
    }

    private List<ColumnRef> collectDatasets(NodeState collection) {
        List<ColumnRef> result = new ArrayList<>();
        // For example, a dataset named orders with fields id and total adds orders.id and
        // orders.total.
        for (Dataset dataset : listDatasets(collection)) {
            result.addAll(listColumnRefs(dataset));
        }
        return result;
    }

    private List<Dataset> listDatasets(NodeState collection) {
        return new LineageIndex(configuration).collectNames(collection);
    }

    final List<Dataset> listFieldsOf(ObjectNode field) {
        LineageIndex visitor = new LineageIndex(configuration);
        return visitor.collectNames(visitor.nearestCollectionOf(field));
    }

    private List<ColumnRef> listColumnRefs(Dataset dataset) {
        return ((List<String>) datasetCallbacks.listFields(dataset)).stream()
                .map(name -> new ColumnRef(dataset.getName(), name))
                .collect(Collectors.toList());
    }

    /**
     * Pending datasets go in first and configuration datasets overwrite them, so the configuration
     * wins on a name clash. Null is returned for an unknown dataset, a missing column or a failed
     * lookup.
     */
    final SqlColumn resolveReference(ColumnRef name) {
        try {
            Map<String, Dataset> byName = new HashMap<>();
            byName.putAll(pendingDatasets);
            for (Dataset dataset : configuration.getAllDatasets()) {
                byName.put(dataset.getName(), dataset);
            }

            Dataset dataset = byName.get(name.getDatasetName());
            if (dataset == null) {
                return null;
            }

            // getDatasetColumns shows its own error dialog on failure and returns an empty list,
            // so the loop then finds nothing.
            for (SqlColumn column : getDatasetColumns(dataset)) {
                if (column.getName().equals(name.getColumnName())) {
                    return column;
                }
            }

            return null;
        } catch (Exception exc) {
            showReadError(exc);
            return null;
        }
    }

    /**
     * 将 SqlSource 包装为 FullTableDataset，并生成唯一名称。
     */
    final FullTableDataset toDatasetRef(SqlSource source) {
        // The alias starts from source.getColumn() and is made unique by ListUtil.uniqueName
        // against every dataset name currently in the configuration.
        Set<String> reserved = configuration.getAllDatasets().stream()
                .map(Dataset::getName).collect(Collectors.toSet());
        String baseName = source.getColumn();
        String alias = ListUtil.uniqueName(baseName, reserved);

        return new FullTableDataset(alias,
                source.getSchema(),
                source.getTable(),
                source.getColumn());
    }

    /**
     * 收集给定数据集所对应表的所有外键关系。
     */
    final List<SqlRelation> collectTables(List<Dataset> datasets) {
        // Only FullTableDataset entries contribute foreign keys. Duplicates across datasets are
        // removed by ListUtils.distinct.
        if (getMetadata() == null) {
            return Collections.emptyList();
        }

        List<SqlRelation> all = new ArrayList<>();
        for (Dataset dataset : datasets) {
            if (dataset instanceof FullTableDataset) {
                all.addAll(getMetadata().getForeignKeys(((FullTableDataset) dataset).toTableRef()));
            }
        }

        return ListUtils.distinct(all);
    }

    /**
     * 找出给定表中引用的所有表（在其外键定义中）
     */
    private List<SqlSource> collectReferencedTables(List<SqlSource> tables) {
        List<SqlSource> result = new ArrayList<>();

        if (getMetadata() == null) {
            return result;
        }

        for (SqlSource table : tables) {
            List<SqlRelation> all = getMetadata().getForeignKeys(table);
            for (SqlRelation rel : all) {
                result.add(rel.getTable().trimmed());
                result.add(rel.getReferencedTable().trimmed());
            }
        }

        return ListUtils.distinct(result);
    }

    void refreshAll() {
        // The timestamp is set first, so any runWhenCurrent fetch started earlier sees the change
        // and drops its pending edit.
        lastChange = Instant.now();
        for (Runnable listener : refreshListeners) {
            listener.run();
        }

        // Listeners have already run. Only the widget updates are skipped once the tab is
        // disposed.
        if (SwtUtils.isWidgetDisposedOrNull(this)) {
            return;
        }

        datasetView.refresh();
        schemaView.refresh();
        updateItemStates();

        // 触发重新加载
        if (getSqlEditor() != null) {
            startPreview();
        } else {
            previewPane.clear();
        }
    }

    /**
     * 计算包含在任何一个配置数据集或者包含它们定义中的所有相关表（如果已声明关系）。
     */
    final List<SqlSource> collectRelatedTables(List<Dataset> datasets) {
        List<SqlSource> tables = new ArrayList<>();

        for (Dataset ds : configuration.getAllDatasets()) {
            if (ds instanceof FullTableDataset) {
                tables.add(((FullTableDataset) ds).toTableRef());
            }
        }

        List<SqlSource> related = new ArrayList<>();
        for (Dataset ds : datasets) {
            if (ds instanceof FullTableDataset) {
                related.add(((FullTableDataset) ds).toTableRef());
            }
        }

        tables.addAll(collectReferencedTables(related));
        return ListUtils.distinct(tables);
    }

    private void startPreview() {
        // The reader gets the fixed value 10 as its limit, and maxSize as the array cap, which is
        // -1 when the checkbox is off.
        int limit = 10;
        int maxSize = -1;

        if (limitCheckbox.getSelection()) {
            // Parses the raw text as it stands. Clamping happens only in the key handler bound in
            // the constructor.
            maxSize = Integer.parseInt(limitText.getText());
        }

        SqlDatasetReader task = new SqlDatasetReader(getSqlEditor(), configuration,
                sqlSettings, limit, maxSize);
        CollectingSink sink = new CollectingSink();
        MigrationTask runnable = new MigrationTask(task, sink);
        CancellableCallback progress = new CancellableCallback(new ListLoadCallback(this, sink));
        runnable.setCallback(progress);

        // The previous run's callback is cancelled before being replaced. Each call starts a new
        // thread, and ListLoadCallback receives the sink the task writes into.
        if (runningPreview != null) {
            runningPreview.cancel();
        }
        runningPreview = progress;
        previewPane.setProgressVisible(true);
        new Thread(runnable).start();
    }

    final SqlSource selectTable(Shell parent) {
        return chooseTable("Select table", parent);
    }

    /**
     * Returns a trimmed SqlSource built from the selected table's catalog, schema and name. Null
     * means no connection, a cancelled dialog or no selection.
     */
    private SqlSource chooseTable(String title, Shell parent) {
        if (getSqlEditor() == null) {
            return null;
        }

        TableSelectDialog dialog = new TableSelectDialog(parent, getSqlEditor());

        dialog.setTitle(title);
        if (dialog.open() == 0) {
            SqlTable table = dialog.getSelectedItem();
            if (table == null) {
                return null;
            }

            return new SqlSource(table.getCatalogName(), table.getSchemaName(), table.getName())
                    .trimmed();
        }

        return null;
    }

    /**
     * 刷新元数据缓存并在完成后执行任务——除非用户在期间改变了配置。
     *
     * @param doThis 任务
     */
    final void runWhenCurrent(Runnable doThis) {
        // Example: the fetch starts at t0 and the user changes a combo at t1. The callback then
        // sees lastChange t1 after t0 and skips doThis. Without the check, a dialog could open on
        // a configuration that has since changed.
        final Instant start = Instant.now();

        migrationContext.prefetchMetadata(configuration, () -> {
            if (lastChange != null && lastChange.isAfter(start)) {
                Logger.warn("Configuration changed while fetching metadata; aborting.");
                return;
            }

            if (SwtUtils.isWidgetDisposedOrNull(this)) {
                return;
            }

            doThis.run();
        });
    }

    /**
     * Listeners are never removed, and they run in insertion order on every refreshAll.
     */
    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    /**
     * Returns true whether or not the close is manual.
     */
    @Override
    public boolean close(boolean manual) {
        return true;
    }

    /**
     * Saves the tab's state by wrapping this tab in a SqlUnitTabType.
     */
    @Override
    public final AppState captureState() {
        return new SqlUnitTabType(this);
    }

}
