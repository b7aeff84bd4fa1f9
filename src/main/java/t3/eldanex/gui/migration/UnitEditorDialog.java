/*
 * Builds an SWT panel for one export unit: it edits the mapping from a source collection to SQL
 * tables, previews the result, and runs or reverts the export. The constructor builds two areas.
 * One is a toolbar row holding the mapping actions and a target panel. The other is a vertical
 * sash with the mapping tree and incremental-execution panel in a scrolled area above the preview
 * pane. The panel subscribes to setting and parameter changes on the export model and its context,
 * and removes those subscriptions on dispose. Every mapping replacement goes through applyMapping,
 * which stores the mapping on the model and then calls reloadMappings to reload preview documents,
 * feed the tree and preview, and re-register the mapping listener. A finished or failed export
 * leaves revert statements behind; revertExport later writes them to a script file or runs them on
 * the live connection, on a background thread that posts UI updates back through asyncExecIfAlive.
 */
package t3.eldanex.gui.migration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.veltavio.SqlException;
import app.veltavio.Statement2;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.DocumentHelper;
import app.utils.NamedThread;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.export.tab.IncrementalExecutionPanel;
import app.utils.gui.ColorUtil;
import app.utils.gui.Lifecycle;
import app.utils.gui.TokenizedTextField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.sqlexport.ExportParameter;
import t3.utils.sqlexport.ExportSetting;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.sqlexport.RecordSessionContext;
import t3.utils.sqlexport.SqlRestrictionsFactory;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.SchemaMappingListener;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import app.utils.sqlexport.mongomappings.TypeMapping;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.pylo.PyloRegistry;
import t3.utils.pylo.ResumePoint;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Implements Lifecycle only through close, which accepts every close request by returning true.
 */
public class UnitEditorDialog extends Composite implements Lifecycle {

    /**
     * The unit being edited; the constructor adds one listener to it and one to its context, and
     * the dispose listener removes both.
     */
    final ExportUnit exportModel;
    /**
     * Supplies the source and SQL connections, the target file chooser, and getUnitResult, which
     * starts an export.
     */
    final MigrationToSqlTab migrationTab;

    /**
     * Set by startExport and null when getUnitResult returns null; onExportFinished and
     * onExportFailed read it to log the outcome and collect revert statements.
     */
    private RecordSessionContext runningExport;
    /**
     * Either null or the statements captured from the last export; revertItem is enabled only when
     * this list is non-null and non-empty.
     */
    private List<Statement2> revertStatements;

    // top panel: targets

    private StackLayout targetLayout;
    /**
     * Holds the server panel and the file panel in a stack; updateTargetView chooses the top
     * control from the context's isExportToServer flag.
     */
    private Composite targetArea;
    private Composite serverTargetPanel;
    private Composite fileTargetPanel;

    /**
     * Shows exactly one of connectPrompt, selectDatabasePrompt or databaseInfo, as chosen by
     * updateTargetDatabaseView.
     */
    private StackLayout databaseLayout;
    private Composite databaseArea;
    private Composite connectPrompt;
    private Composite selectDatabasePrompt;
    private Composite databaseInfo;
    private Label databaseNameLabel;
    private StyledText changeDatabaseLink;

    /**
     * Displays the target file path; updateTargetFileView keeps it in step with the model.
     */
    private TokenizedTextField targetFileChooser;

    // top panel: mappings

    private MappingTreeComposite mappingTree;
    /**
     * Package-visible; updateMappingButtons asks it whether each toolbar action currently applies
     * to the tree selection.
     */
    MigrationTreeMenu mappingActions;

    private ToolItem addChildItem;
    private ToolItem addSiblingItem;
    private ToolItem removeItem;
    private ToolItem editItem;
    /**
     * Package-visible check item; its selection state and icon follow mappingActions.isIncluded.
     */
    ToolItem toggleItem;
    private ToolItem moveUpItem;
    private ToolItem moveDownItem;

    /**
     * Disabled by startExport while an export runs, and re-enabled by onExportFinished,
     * onExportFailed and refreshRunState.
     */
    private ToolItem runItem;
    private ToolItem revertItem;

    /**
     * Created after previewPanel in buildLayout, so the lambdas given to previewPanel read this
     * field only when they are called, not when they are built.
     */
    private ExportPreviewPane mappingEditor;
    /**
     * unregisterMappingListener removes this listener from whichever mapping the model holds at
     * the moment it is called.
     */
    private SchemaMappingListener mappingListener;
    private ScrolledComposite scrolledArea;
    private IncrementalExecutionPanel previewPanel;

    // reusable resources

    private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

    /**
     * Each listener is stored in a local before it is registered so that the dispose listener can
     * remove the same instance; a fresh method reference created at removal time would be a
     * different object.
     */
    public UnitEditorDialog(Composite parent, ExportUnit exportModel, MigrationToSqlTab migrationTab) {
        super(parent, SWT.NONE);

        this.exportModel = exportModel;
        // option/mapping changes
        Consumer<ExportSetting> settingListener = this::onGeneralOptionChanged;
        this.exportModel.addListener(settingListener);
        Consumer<ExportParameter> parameterListener = this::onExportOptionChanged;
        this.exportModel.getContext().addListener(parameterListener);

        this.migrationTab = migrationTab;

        buildLayout();
        // The tree's mappings are cleared first, then the mapping listener is detached, then the
        // model and context listeners are removed, so no further model events reach this disposed
        // panel.
        this.addDisposeListener(event -> {
            mappingTree.setMappings(null);
            unregisterMappingListener();
            exportModel.removeListener(settingListener);
            exportModel.getContext().removeListener(parameterListener);
        });
    }

    public ExportUnit getExportModel() {
        return exportModel;
    }

    /**
     * Redraw stays off for the whole construction and is turned back on at the end, so the partly
     * built widgets are never painted.
     */
    private void buildLayout() {
        setRedraw(false);
        setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 8).build());

        buildToolBar(this);

        // The vertical sash puts the scrolled mapping area on top and the preview pane below; its
        // sash width is scaled for the display.
        ResizableSashForm sashForm = new ResizableSashForm(this, SWT.VERTICAL);
        sashForm.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        sashForm.setSashWidth(SwtUtils.scaleY(8));

        scrolledArea = new ScrolledComposite(sashForm, SWT.VERTICAL);
        scrolledArea.setLayout(
                GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).spacing(0, 0).build()
        );
        // The scrolled area keeps a minimum height of 600 and a minimum width equal to the sash
        // width.
        scrolledArea.setLayoutData(
                LayoutDataBuilder.create().grab(true, false)
                        .minimumSize(sashForm.getSashWidth(), 600).build()
        );
        scrolledArea.setExpandHorizontal(true);
        scrolledArea.setExpandVertical(true);
        // This label is a child of the scrolled area, but setContent below makes mappingContent
        // the area's displayed content.
        Label pega = new Label(scrolledArea, SWT.NONE);
        pega.setText("pega");

        Composite mappingContent = new Composite(scrolledArea, SWT.NONE);
        mappingContent.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        mappingContent.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, true).build()
        );
        scrolledArea.setContent(mappingContent);
        // Every resize of the scrolled area recomputes its minimum content size through
        // updatePreviewSize.
        scrolledArea.addListener(SWT.Resize, event -> updatePreviewSize());

        // keyboard shortcuts

        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forBinding(ShortcutAction2.MIGRATION_TO_SQL_NEW_MAPPING)
                .bind(this::openNewMappingDialog);

        mappingTree = new MappingTreeComposite(mappingContent, SWT.NONE);
        ShortcutListeners.attachKeyListeners(mappingTree.getTreeViewer().getTree(), shortcuts);
        mappingTree.getTreeViewer()
                .addSelectionChangedListener(this::onSelectionChanged);
        mappingTree.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, true).size(-1, 250).build()
        );
        mappingActions = new MigrationTreeMenu(mappingTree);

        // Arguments in order: the callback that reloads mappings from the source connection, the
        // initial incremental flag from the model, a false flag, a relayout callback, an options
        // callback, and a supplier of document field paths.
        previewPanel = new IncrementalExecutionPanel(
                mappingContent,
                exportModel,
                this::refreshMappingsFromConnection,
                exportModel.isIncrementalExecutionEnabled(),
                false,
                () -> {
                    // Lays out the scrolled area and then this whole composite, and only after
                    // that recomputes the minimum size, so the configure panel's new height is
                    // measured after layout.
                    scrolledArea.layout(true, true);
                    this.layout(true, true);
                    updatePreviewSize();
                },
                () -> {

                    // ignoreExistingPylo is true when incremental execution is off or the registry
                    // has no resume point for this unit's id. The SQL ids are taken only when both
                    // are present. For example: enabled with an entry gives false plus that
                    // entry's ids; disabled gives true plus an empty map.
                    boolean ignoreExistingPylo = !getExportModel().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getField(getExportModel().getId())==null;
                    Map<Integer, String> initialSqlIds=new HashMap<>();
                    if(getExportModel().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getField(getExportModel().getId())!=null){
                        initialSqlIds=PyloRegistry.getInstance().getField(getExportModel().getId()).getSqlIds();
                    }

                    mappingEditor.setOptions(ignoreExistingPylo,initialSqlIds);
                },
                () -> {
                    // Collects the field paths of all preview documents; the LinkedHashSet drops
                    // duplicates and keeps the order in which paths were first seen.
                    Set<String> documentFields = new LinkedHashSet<>();
                    for (DocumentField2 field:mappingEditor.getDocuments()) {
                        documentFields.addAll(DocumentHelper.fieldPaths(field));
                    }
                    return documentFields;
                }
        );
        // The preview panel's initial visibility comes from the context's show-incremental-options
        // flag.
        setPreviewVisible(exportModel.getContext().isShowIncrementalExecutionOptions());

        // The same rule as the options callback above, evaluated once here so the preview pane
        // starts with the right resume-point state.
        boolean ignoreExistingPylo = !getExportModel().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getField(getExportModel().getId())==null;
        Map<Integer, String> initialSqlIds=new HashMap<>();
        if(getExportModel().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getField(getExportModel().getId())!=null){
            initialSqlIds=PyloRegistry.getInstance().getField(getExportModel().getId()).getSqlIds();
        }

        mappingEditor = new ExportPreviewPane(sashForm, SWT.NONE,ignoreExistingPylo,initialSqlIds);
        mappingEditor.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, true).build()
        );

        // The minimum size is deferred to a later UI cycle, so the configure panel's size is read
        // after the first layout has run.
        SwtUtils.asyncExecIfAlive(this, (Runnable) this::updatePreviewSize);

        setRedraw(true);
    }

    /**
     * Returns early while the scrolled area or configure panel is missing or disposed, because
     * resize and async callbacks can arrive before construction ends or after disposal.
     */
    public void updatePreviewSize() {
        if (SwtUtils.isWidgetDisposedOrNull(scrolledArea)
                || previewPanel == null
                || SwtUtils.isWidgetDisposedOrNull(previewPanel.getConfigurePanel()))
            return;


        // The minimum height is 250 for the tree, plus the configure panel's current height, plus
        // 20. A 180-pixel panel gives 450. The width is the client width, so the content is never
        // wider than the visible area.
        int w = scrolledArea.getClientArea().width;
        scrolledArea.setMinSize(
                w, 250 + previewPanel.getConfigurePanel().getSize().y + 20
        );
    }

    /**
     * Reloads the mappings (starting a scan when rescan is set and the source is connected),
     * reapplies SQL restrictions, and drops revert statements. Selecting the first root and
     * focusing the tree are posted asynchronously so they happen after the reload has repopulated
     * the tree.
     */
    public void refreshAll(boolean rescan) {
        refreshMappings(rescan);
        applySqlRestrictions();
        clearRevertStatements();
        SwtUtils.asyncExecIfAlive(mappingTree,(Runnable) ()->{
            mappingTree.selectFirstRoot();
            mappingTree.setFocus();
        });
    }

    /**
     * A two-column row: the toolbar sits in the first column, and the target panel built at the
     * end fills the second.
     */
    private void buildToolBar(Composite parent) {
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        buttonComposite.setLayout(
                GridLayoutBuilder.create().spacing(5, 0).marginSize(0, 0).columns(2).build()
        );
        buttonComposite.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                        .grab(true, false).build()
        );

        // The factory's result is cast to ToolBar, so this factory must produce a ToolBar.
        ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(buttonComposite);
        bar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        bar.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).build());

        // new mapping button
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.File));
        ShortcutBinder.setToolTipShortcutDefault(item, "New mapping",
                ShortcutAction2.MIGRATION_TO_SQL_NEW_MAPPING);
        // Each button's behaviour lives in a separate listener class that receives this panel.
        item.addSelectionListener(new RefreshSelectionListener(this));

        new ToolItem(bar, SWT.SEPARATOR);

        // add child button
        addChildItem = new ToolItem(bar, SWT.PUSH);
        addChildItem.setImage(IconRegistry2.getIcon(GuiIcon.AddChildMapping));
        ShortcutBinder.setToolTipShortcutDefault(addChildItem,
                "Add child mapping to selection",
                ShortcutAction2.MIGRATION_TO_SQL_ADD_CHILD);
        addChildItem.addSelectionListener(new EditorButtonListener(this));

        // add sibling button
        addSiblingItem = new ToolItem(bar, SWT.PUSH);
        addSiblingItem.setImage(IconRegistry2.getIcon(GuiIcon.AddSiblingMapping));
        ShortcutBinder.setToolTipShortcutDefault(addSiblingItem,
                "Add sibling mapping to selection",
                ShortcutAction2.MIGRATION_TO_SQL_ADD_SIBLING
        );
        addSiblingItem.addSelectionListener(new ClearMappingListener(this));

        // remove button
        removeItem = new ToolItem(bar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        ShortcutBinder.setToolTipShortcutDefault(removeItem,
                "Remove the selected mapping(s)",
                ShortcutAction2.GENERAL_REMOVE_ITEM
        );
        removeItem.addSelectionListener(new RemoveMappingListener(this));

        new ToolItem(bar, SWT.SEPARATOR);

        // edit button
        editItem = new ToolItem(bar, SWT.PUSH);
        editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        ShortcutBinder.setToolTipShortcutDefault(editItem,
                "Edit the selected mapping",
                ShortcutAction2.MIGRATION_TO_SQL_EDIT_MAPPING
        );
        editItem.addSelectionListener(new ButtonSelectionListener(this));

        // include toggle button
        toggleItem = new ToolItem(bar, SWT.CHECK);
        toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.IncludeMapping));
        ShortcutBinder.setToolTipShortcutDefault(toggleItem,
                "Include or exclude the selected mapping(s)",
                ShortcutAction2.MIGRATION_TO_SQL_TOGGLE_MAPPING
        );
        toggleItem.addSelectionListener(new IncludeMappingToggleListener(this));

        new ToolItem(bar, SWT.SEPARATOR);

        // move up button
        moveUpItem = new ToolItem(bar, SWT.PUSH);
        moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        ShortcutBinder.setToolTipShortcutDefault(moveUpItem,
                "Move the selected mapping up",
                ShortcutAction2.MIGRATION_TO_SQL_MOVE_UP);
        moveUpItem.addSelectionListener(new ForwardSelectionListener(this));

        // move down button
        moveDownItem = new ToolItem(bar, SWT.PUSH);
        moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        ShortcutBinder.setToolTipShortcutDefault(moveDownItem,
                "Move the selected mapping down",
                ShortcutAction2.MIGRATION_TO_SQL_MOVE_DOWN);
        moveDownItem.addSelectionListener(new NestedActionSelectionAdapter(this));

        new ToolItem(bar, SWT.SEPARATOR);

        // run button
        runItem = new ToolItem(bar, SWT.PUSH);
        runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        runItem.setToolTipText("Run monitored export (with logs and option to revert)");
        runItem.addSelectionListener(new ApplySelectionListener(this));

        // revert button
        revertItem = new ToolItem(bar, SWT.PUSH);
        revertItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        revertItem.setToolTipText("Revert most recent monitored export");
        // Starts disabled; only setRevertStatements enables it, after an export has produced a
        // non-empty statement list.
        revertItem.setEnabled(false);
        revertItem.addSelectionListener(new CallbackSelectionAdapter(this));

        new ToolItem(bar, SWT.SEPARATOR);

        // target panel
        buildTargetPanel(buttonComposite);
    }

    /**
     * Builds the stacked target display: a server panel with a database sub-stack and a file panel
     * with a path chooser. It finishes by choosing which one shows.
     */
    private void buildTargetPanel(Composite parent) {
        Composite targetP = new Composite(parent, SWT.NONE);
        targetP.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        targetP.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                        .grab(true, false).build()
        );
        // target overview
        targetArea = new Composite(targetP, SWT.NONE);
        targetLayout = new StackLayout();
        targetArea.setLayout(targetLayout);
        targetArea.setLayoutData(
                LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER)
                        .grab(true, false).build()
        );

        // target server database
        serverTargetPanel = new Composite(targetArea, SWT.NONE);
        serverTargetPanel.setLayout(
                GridLayoutBuilder.create().columns(2)
                        .marginSize(0, 0)
                        .spacing(5, 0).build()
        );
        Label targetDbText = new Label(serverTargetPanel, SWT.NONE);
        targetDbText.setText("Target Database: ");
        // target database overview (choose database, or current chosen database,
        // plus clear database reference)
        databaseArea = new Composite(serverTargetPanel, SWT.NONE);
        // This grid layout is replaced by the StackLayout set just below; only the second
        // setLayout takes effect.
        databaseArea.setLayout(GridLayoutBuilder.create().build());
        databaseArea.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, false).build()
        );
        databaseLayout = new StackLayout();
        databaseArea.setLayout(databaseLayout);

        // ... no connection -> connect
        connectPrompt = new SimpleComposite(databaseArea, SWT.NONE);
        connectPrompt.setLayout(GridLayoutBuilder.create().build());
        connectPrompt.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, false).build()
        );
        // The prompt is a read-only StyledText drawn as a link: it takes the theme's link colour,
        // or the given RGB fallback, and is underlined across its whole length.
        StyledText connectLink = new StyledText(connectPrompt, SWT.NONE);
        String connectText = "Connect a server on the overview tab ...";
        connectLink.setText(connectText);
        connectLink.setEditable(false);
        connectLink.setBackground(connectPrompt.getBackground());
        connectLink.setForeground(
                Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234))
        );
        // The style range starts at 0 and covers the text's full length, so the entire prompt is
        // underlined.
        StyleRange style = new StyleRange();
        style.start = 0;
        style.length = connectText.length();
        style.underline = true;
        connectLink.setStyleRange(style);
        connectLink.addMouseListener(new TabFolderResetListener(this));
        connectLink.setCursor(handCursor);
        // The isDisposed check keeps the shared cursor from being disposed twice when a later link
        // is disposed.
        connectLink.addDisposeListener(
                event -> {
                    if (!handCursor.isDisposed())
                        handCursor.dispose();
                }
        );

        // ... connection -> select database
        selectDatabasePrompt = new SimpleComposite(databaseArea, SWT.NONE);
        selectDatabasePrompt.setLayout(GridLayoutBuilder.create().build());
        selectDatabasePrompt.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, false).build()
        );
        StyledText selectLink = new StyledText(selectDatabasePrompt, SWT.NONE);
        String selectText = "Select a target database ...";
        selectLink.setText(selectText);
        selectLink.setEditable(false);
        selectLink.setBackground(selectDatabasePrompt.getBackground());
        selectLink.setForeground(
                Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234))
        );
        style = new StyleRange();
        style.start = 0;
        style.length = selectText.length();
        style.underline = true;
        selectLink.setStyleRange(style);
        selectLink.addMouseListener(new MouseUpListener(this));
        selectLink.setCursor(handCursor);
        selectLink.addDisposeListener(
                event -> {
                    if (!handCursor.isDisposed())
                        handCursor.dispose();
                }
        );

        // ... database -> name, clear
        databaseInfo = new SimpleComposite(databaseArea, SWT.NONE);
        databaseInfo.setLayout(GridLayoutBuilder.create().columns(4).build());
        databaseInfo.setLayoutData(
                LayoutDataBuilder.createDefault().grab(true, false).build()
        );
        Label icon = new Label(databaseInfo, SWT.NONE);
        icon.setImage(IconRegistry2.getIcon(GuiIcon.Database));
        databaseNameLabel = new Label(databaseInfo, SWT.NONE);
        // Placeholder text; updateTargetDatabaseView replaces it with the model's target database
        // name before databaseInfo is shown.
        databaseNameLabel.setText("<database name goes here>");
        changeDatabaseLink = new StyledText(databaseInfo, SWT.NONE);
        String changeText = "(change)";
        changeDatabaseLink.setText(changeText);
        changeDatabaseLink.setEditable(false);
        changeDatabaseLink.setBackground(databaseInfo.getBackground());
        changeDatabaseLink.setForeground(
                Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234))
        );
        style = new StyleRange();
        style.start = 0;
        style.length = changeText.length();
        style.underline = true;
        changeDatabaseLink.setStyleRange(style);
        // Unlike the other two links, this listener also receives the target panel composite.
        changeDatabaseLink.addMouseListener(new MappingMouseUpListener(this, targetP));
        changeDatabaseLink.setCursor(handCursor);
        changeDatabaseLink.addDisposeListener(
                event -> {
                    if (!handCursor.isDisposed())
                        handCursor.dispose();
                }
        );

        // target file
        fileTargetPanel = new Composite(targetArea, SWT.NONE);
        fileTargetPanel.setLayout(
                GridLayoutBuilder.create().columns(2).margins(0, 0, 2, 0)
                        .marginSize(0, 0)
                        .spacing(5, 0).build()
        );
        Label targetFileText = new Label(fileTargetPanel, SWT.NONE);
        targetFileText.setText("Target File: ");
        // Read once here; the default-value supplier below returns this captured path, not any
        // later value from the model.
        String path = StringUtils.trimToEmpty(exportModel.getTargetFilePath());
        // Edits are written straight to the model's target file path; the choose action hands off
        // to migrationTab and returns null.
        targetFileChooser = new TokenizedTextField(fileTargetPanel,
                value -> exportModel.setTargetFilePath((String) value),
                () -> {
                    migrationTab.chooseTargetFile(exportModel);
                    return null;
                },
                () -> path
        );
        targetFileChooser.disableValidation();
        // The separator is a dot plus the path's extension, so "out/data.sql" gives ".sql" and a
        // path without an extension gives ".".
        targetFileChooser.setSeparator('.' + FilenameUtils.getExtension(path));

        // Picks the server or file panel for the current context, which also fills that panel's
        // contents.
        updateTargetView();
    }

    /**
     * Button states are recomputed on every selection change. The preview switches only when a
     * mapping is selected; otherwise it keeps showing the previous entry.
     */
    private void onSelectionChanged(SelectionChangedEvent event) {
        updateMappingButtons();

        FieldMapping mapping = mappingTree.getSelectedMapping();
        if (mapping != null)
            mappingEditor.showEntry(mapping);
    }

    /**
     * Any change of target discards the captured revert statements and re-enables the run button.
     */
    private void refreshRunState() {
        clearRevertStatements();
        enableRunButton();
    }

    /**
     * Reacts only to the target database and target file path settings; every other setting is
     * ignored here.
     */
    private void onGeneralOptionChanged(ExportSetting setting) {
        if (ExportSetting.TargetDatabase.equals(setting)) {
            updateTargetDatabaseView();
            refreshRunState();
        } else if (ExportSetting.TargetFilePath.equals(setting)) {
            updateTargetFileView();
            refreshRunState();
        }

    }

    /**
     * Reloads everything from the model's current mapping. The listener is detached first and
     * re-attached last, so notifications raised during the reload do not reach onMappingChanged.
     */
    public void reloadMappings() {
        unregisterMappingListener();

        SqlSchemaMapping mapping = exportModel.getMongoSchemaMapping();
        String identifierField=null;
        ResumePoint resumePoint=null;
        // The identifier field and resume point are passed only when incremental execution is
        // enabled; otherwise both stay null.
        if(getExportModel().isIncrementalExecutionEnabled()){
            identifierField = exportModel.getPyloFieldName();
            resumePoint= PyloRegistry.getInstance().getField(exportModel.getId());
        }

        // This empty default is always overwritten by the loader's result on the next statement.
        List<DocumentField2> documents = Collections.emptyList();
        UnitLoader loader = new UnitLoader(this);
             documents = loader.loadPreviewDocuments(getConnection(),
                exportModel.getSourceDatabase(),
                exportModel.getSourceCollection(),identifierField,resumePoint);

        mappingEditor.setDocuments(documents);
        // The viewer is refreshed before it receives the new mappings; then the preview is given
        // the same mapping as its export table.
        mappingTree.getTreeViewer().refresh();
        mappingTree.setMappings(mapping);
        mappingEditor.setExportTable(mapping);
        mappingEditor.enableRedraw();
        // The second argument tells the preview whether there is a mapping at all.
        mappingEditor.refresh(true, mapping != null);
        mappingTree.selectFirstRoot();

        registerMappingListener();
    }

    /**
     * Dispatches on the changed parameter. Server-versus-file and connection changes redraw the
     * target and reapply restrictions; directory changes only redraw the file view; format changes
     * only reapply restrictions; Pylo changes recompute the preview's resume-point options.
     */
    private void onExportOptionChanged(ExportParameter param) {
        if (ExportParameter.ExportToServer.equals(param)) {
            updateTargetView();
            applySqlRestrictions();
            refreshRunState();
        } else if (ExportParameter.TargetConnectionId.equals(param)) {
            updateTargetDatabaseView();
            applySqlRestrictions();
            refreshRunState();
        } else if (ExportParameter.TargetDirectoryPath.equals(param)) {
            updateTargetFileView();
            refreshRunState();
        } else if (ExportParameter.TargetSqlFormat.equals(param)) {
            applySqlRestrictions();
            refreshRunState();
        }
        else if(ExportParameter.Pylo.equals(param)){
            // Same rule as in buildLayout: existing resume points are ignored unless incremental
            // execution is on and the registry holds an entry for this unit.
            boolean ignoreExistingPylo = !getExportModel().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getField(getExportModel().getId())==null;
            Map<Integer, String> initialSqlIds=new HashMap<>();
            if(getExportModel().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getField(getExportModel().getId())!=null){
                initialSqlIds=PyloRegistry.getInstance().getField(getExportModel().getId()).getSqlIds();
            }
            mappingEditor.setOptions(ignoreExistingPylo,initialSqlIds);
        }
    }

    /**
     * The visible panel's contents are refreshed before it becomes top control, and the stack is
     * then laid out so the switch shows.
     */
    private void updateTargetView() {
        if (exportModel.getContext().isExportToServer()) {
            updateTargetDatabaseView();
            targetLayout.topControl = serverTargetPanel;
        } else {
            updateTargetFileView();
            targetLayout.topControl = fileTargetPanel;
        }
        targetArea.layout(true, true);
    }

    /**
     * Three cases, for example: a database name set with the connection closed shows databaseInfo
     * with the change link hidden; a blank name with an open connection shows the select prompt; a
     * blank name with no connection shows the connect prompt.
     */
    private void updateTargetDatabaseView() {
        VeltaVioEditor connection = getLiveConnection();
        boolean hasConnection = (connection != null && !connection.isClosed());
        if (StringUtils.isNotBlank(exportModel.getTargetDatabase())) {
            databaseNameLabel.setText(exportModel.getTargetDatabase());
            changeDatabaseLink.setVisible(hasConnection);
            databaseLayout.topControl = databaseInfo;
        } else {
            if (hasConnection)
                databaseLayout.topControl = selectDatabasePrompt;
            else
                databaseLayout.topControl = connectPrompt;
        }
        databaseArea.layout(true, true);
    }

    private void updateTargetFileView() {
        // A null model path becomes an empty string, and the chooser is updated only when the
        // trimmed path differs from what it already shows.
        String path =
                StringUtils.trimToEmpty(exportModel.getTargetFilePath());
        if (!path.equals(targetFileChooser.getValue()))
            targetFileChooser.setValue(path);

        exportModel.getContext().getTargetDirectoryPath();
    }

    /**
     * Each button's enabled state mirrors the matching capability query. The toggle's checked
     * state and icon follow isIncluded, independently of whether toggling is allowed.
     */
    final void updateMappingButtons() {
        addChildItem.setEnabled(mappingActions.canAddChild());
        addSiblingItem.setEnabled(mappingActions.canAddSibling());
        removeItem.setEnabled(mappingActions.canRemove());
        editItem.setEnabled(mappingActions.canEditMapping());
        moveUpItem.setEnabled(mappingActions.canMoveUp());
        moveDownItem.setEnabled(mappingActions.canMoveDown());

        boolean included = mappingActions.isIncluded();
        toggleItem.setSelection(included);
        toggleItem.setImage(
                IconRegistry2.getIcon(included
                        ? GuiIcon.IncludeMappingToggled
                        : GuiIcon.IncludeMapping
                )
        );
        boolean canToggle = mappingActions.canToggleInclusion();
        toggleItem.setEnabled(canToggle);
    }

    /**
     * The source-side connection used to load and scan documents.
     */
    private Connection3 getConnection() {
        return migrationTab.getSourceConnection();
    }

    /**
     * The SQL-side connection used for metadata, the database view and live reverts.
     */
    private VeltaVioEditor getLiveConnection() {
        return migrationTab.getSqlConnection();
    }

    /**
     * Does nothing when there is no mapping. Metadata is fetched only for server exports with a
     * live connection; otherwise null is passed, and the restrictions depend on the SQL format
     * alone. Listeners are then notified and the tree refreshed so the new policy shows.
     */
    private void applySqlRestrictions() {
        SqlSchemaMapping mapping = exportModel.getMongoSchemaMapping();
        if (mapping == null)
            return;

        DatabaseMetaData metaData = null;
        if (exportModel.getContext().isExportToServer()) {
            VeltaVioEditor connection = getLiveConnection();
            if (connection != null) {
                metaData = connection.getMetaData();
            }
        }

        mapping.getSchema().getDatabase().setPolicy(
                SqlRestrictionsFactory.createRestrictions(
                        exportModel.getContext().getTargetSqlFormat(),
                        metaData
                )
        );
        mapping.notifyMappingsChanged();
        mappingTree.getTreeViewer().refresh();
    }

    /**
     * Returns without change when there is no source connection. It reloads the preview documents,
     * then applies a table-less copy of the current mapping through applyMapping, which reloads
     * everything again.
     */
    private void refreshMappingsFromConnection() {
        Connection3 connection = getConnection();
        if (connection == null) {
            return;
        }
        String database = exportModel.getSourceDatabase();
        String collection = exportModel.getSourceCollection();
        String identifierField=null;
        ResumePoint resumePoint=null;
        if(getExportModel().isIncrementalExecutionEnabled()) {
            identifierField = exportModel.getPyloFieldName();
            resumePoint= PyloRegistry.getInstance().getField(exportModel.getId());
        }

        mappingEditor.setDocuments(
                new UnitLoader(this).loadPreviewDocuments(connection, database, collection,identifierField,resumePoint)
        );

        SqlSchemaMapping mapping =
                exportModel.getMongoSchemaMapping().copyWithoutTable();
        applyMapping(mapping);
    }

    /**
     * Scans up to 50 documents only when a rescan is asked for and the source is connected. Each
     * scan callback is posted to the UI thread and applies a copy of the mapping built from the
     * scanned spec. Otherwise the current mapping is reapplied, which still runs a full
     * reloadMappings.
     */
    void refreshMappings(boolean rescan) {
        Connection3 connection = getConnection();
        if (rescan && connection != null && connection.isConnected()) {
            String database = exportModel.getSourceDatabase();
            String collection = exportModel.getSourceCollection();
            String identifierField=null;
            ResumePoint resumePoint=null;
            if(getExportModel().isIncrementalExecutionEnabled()){
                identifierField = exportModel.getPyloFieldName();
                resumePoint= PyloRegistry.getInstance().getField(exportModel.getId());
            }

            new UnitLoader(this).scanCollection(connection, database, collection,
                    50, (doc, documents) -> SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
                        mappingEditor.setDocuments(documents);
                        applyMapping(exportModel.getMongoSchemaMapping().copyWithTable(doc));
                            }
                    ),identifierField,resumePoint);
        } else {
            applyMapping(exportModel.getMongoSchemaMapping());
        }
    }

    /**
     * Acts only when the dialog returns 0. The dialog's scan count is the document count passed to
     * scanCollection, and its primary-key start is passed to addMapping as scanSize.
     */
    public void openNewMappingDialog() {
        Shell shell = getShell();
        // The dialog is told whether a source connection exists.
        NewMappingDialog dialog = new NewMappingDialog(shell, (getConnection() != null));
        if (dialog.open() == 0) {
            // Without a rescan, the new mapping is built from the current mapping's spec.
            FieldSpec doc = exportModel.getMongoSchemaMapping().getSpec();
            boolean defaults = dialog.getCreateDefaults();
            TypeMapping parent = dialog.getEmbeddedMapping();
            boolean rescan = dialog.getRescanEnabled();
            int empty = dialog.getScanCount();
            int scanSize = dialog.getPrimaryKeyStart();

            if (!rescan) {
                addMapping(doc, defaults, parent, scanSize);
            } else {
                Connection3 connection = getConnection();
                // A rescan requested with no source connection does nothing.
                if (connection == null)
                    return;

                String database = exportModel.getSourceDatabase();
                String collection = exportModel.getSourceCollection();

                // The identifier field and resume point are passed only when incremental execution
                // is enabled, as in the other scan and load calls.
                new UnitLoader(this).scanCollection(connection, database, collection, empty,
                        (e, documents) ->
                                SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
                                    mappingEditor.setDocuments(documents);
                                    addMapping(e, defaults, parent, scanSize);
                                }),getExportModel().isIncrementalExecutionEnabled() ? exportModel.getPyloFieldName() : null,
                        getExportModel().isIncrementalExecutionEnabled() ? PyloRegistry.getInstance().getField(exportModel.getId()) : null);
            }
        }
    }

    /**
     * Builds a fresh mapping named after the spec, using the context's type registries and the
     * given scanSize, and adds default children under parent only when defaults is set. The spec's
     * type must be an IdentifiedObjectType, or the cast throws ClassCastException.
     */
    private void addMapping(FieldSpec doc, boolean defaults,
                            TypeMapping parent, int scanSize) {
        String source = doc.getName();
        IdentifiedObjectType type = (IdentifiedObjectType) doc.getType();
        SqlSchemaMapping mapping = new SqlSchemaMapping(source, type,
                getExportModel().getContext().getSqlTypeRegistries(),
                scanSize);
        if (defaults)
            mapping.buildChildren(parent);

        applyMapping(mapping);
    }

    /**
     * The single path for replacing the mapping: store it on the model, then reload the tree,
     * preview and listener from the model.
     */
    private void applyMapping(SqlSchemaMapping mapping) {
        exportModel.setMongoSchemaMapping(mapping);
        reloadMappings();
    }

    private void registerMappingListener() {
        SqlSchemaMapping mapping = exportModel.getMongoSchemaMapping();
        if (mapping != null) {
            // The listener ignores its arguments and only triggers onMappingChanged.
            mappingListener = (m, l) -> onMappingChanged();
            mapping.addListener(mappingListener);
        }
    }

    private void unregisterMappingListener() {
        SqlSchemaMapping mapping = exportModel.getMongoSchemaMapping();
        if (mapping != null)
            mapping.removeListener(mappingListener);
    }

    /**
     * Mapping edits re-evaluate the buttons and refresh the preview without a full reload.
     */
    private void onMappingChanged() {
        updateMappingButtons();
        mappingEditor.refresh(false, true);
    }

    /**
     * The scrolled area is laid out after the visibility change so the space freed or taken by the
     * panel is reflected.
     */
    public void setPreviewVisible(boolean visible) {
        if (previewPanel != null)
            previewPanel.setVisible(visible);

        scrolledArea.layout(true, true);
    }

// ---------------------------------------------------------------------------
// Export execution
// ---------------------------------------------------------------------------

    public void onExportFinished() {
        // Re-enables run, logs under the log's own lock, and captures the revert statements. It
        // then rescans, which may reload preview documents from a new resume point, and recomputes
        // the preview's options from the registry as it stands after the export.
        enableRunButton();
        if (runningExport != null) {
            SqlRecordSession.Log log = runningExport.getSession().getLog();
            synchronized (log) {
                log.info("Export done.");
            }
            // The statement supplier's result is cast to a list of Statement2, which
            // setRevertStatements stores and uses to enable the revert button.
            setRevertStatements((List<Statement2>) runningExport.getStatementSupplier().get());
        }
        refreshMappings(true);
        boolean ignoreExistingPylo = !getExportModel().isIncrementalExecutionEnabled() || PyloRegistry.getInstance().getField(getExportModel().getId())==null;
        Map<Integer, String> initialSqlIds=new HashMap<>();
        if(getExportModel().isIncrementalExecutionEnabled() && PyloRegistry.getInstance().getField(getExportModel().getId())!=null){
            initialSqlIds=PyloRegistry.getInstance().getField(getExportModel().getId()).getSqlIds();
        }
        mappingEditor.setOptions(ignoreExistingPylo,initialSqlIds);
    }

    /**
     * On failure the revert statements are still captured, but no rescan or option refresh
     * follows.
     */
    public void onExportFailed() {
        enableRunButton();
        if (runningExport != null) {
            SqlRecordSession.Log log = runningExport.getSession().getLog();

            synchronized (log) {
                log.error("Export failed. Please see log for errors.");
            }
            setRevertStatements((List<Statement2>) runningExport.getStatementSupplier().get());
        }
    }

    private void enableRunButton() {
        runItem.setEnabled(true);
    }

    private void disableRunButton() {
        runItem.setEnabled(false);
    }

    /**
     * When getUnitResult returns null nothing changes; otherwise run is disabled, old revert
     * statements are dropped, and the preview switches to the new session's log.
     */
    final void startExport() {
        runningExport = migrationTab.getUnitResult(exportModel,new ActionCallbackListener(this));
        if (runningExport != null) {
            // show refreshed export log
            disableRunButton();
            clearRevertStatements();
            mappingEditor.showLog(runningExport.getSession(), runningExport.getConnectionSupplier(), true);
        }
    }

    /**
     * Revert is enabled only for a non-null, non-empty list; an empty result leaves it disabled.
     */
    private void setRevertStatements(List<Statement2> statements) {
        revertStatements = statements;
        revertItem.setEnabled((revertStatements != null && !revertStatements.isEmpty()));
    }

    private void clearRevertStatements() {
        revertStatements = null;
        revertItem.setEnabled(false);
    }

    /**
     * Server exports are reverted on the live connection; file exports get a revert script written
     * next to the target file.
     */
    final void revertExport() {
        if (exportModel.getContext().isExportToServer())
            revertLiveExport();
        else
            writeRevertScript();
    }

    /**
     * The script path is built from the job's directory and the unit's file name. For example,
     * "dir/out.sql" gives "dir/out_revert.sql" and "dir/out.csv" gives "dir/out.csv_revert". The
     * ".sql" check is case-sensitive.
     */
    private void writeRevertScript() {
        MigrationToSqlJob job = exportModel.getContext();
        String fileName = exportModel.getTargetFilePath();
        String path = new File(job.getTargetDirectoryPath(), fileName).getPath();
        // create script file
        String targetPath;
        if (path.endsWith(".sql"))
            targetPath = path.substring(0, path.lastIndexOf('.'))
                    + "_revert.sql";
        else
            targetPath = path + "_revert";
        // The list is copied before clearRevertStatements nulls the field, so the background
        // thread works on its own copy.
        List<Statement2> revertStatements = new ArrayList<>(this.revertStatements);
        clearRevertStatements();
        File file = new File(targetPath);
        PrintStream out;
        try {
            out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException error) {
            MessageDialogs.showError(getShell(), "Error",
                    "The revert script target file could not be opened for writing.",
                    error);
            return;
        }
        // Statements are written on a background thread, one SQL string per line. PrintStream does
        // not throw write errors, so checkError after the loop is the only signal of failure. The
        // result dialog is posted back to the UI thread, and the finally block closes the stream
        // in every case.
        new NamedThread(() -> {
            try {
                for (Statement2 statement : revertStatements) {
                    out.println(statement.toSqlString());
                }
                String absolutePath = file.getAbsolutePath();
                if (out.checkError())
                    SwtUtils.asyncExecIfAlive(this, (Runnable) () -> MessageDialogs
                            .showError(getShell(), "Writing Revert Export Script Failed",
                                    "An error occurred while writing to file:\n\n'"
                                            + absolutePath + "'"
                            ));
                else
                    SwtUtils.asyncExecIfAlive(this, (Runnable) () -> MessageDialogs
                            .showInformation(getShell(), "Writing Revert Export Script Finished",
                                    "The revert export script has been written to:\n\n'"
                                            + absolutePath + "'"
                            ));
            } finally {
                out.close();
            }
        }, "Migration To SQL: Write Revert Script File").start();
    }

    /**
     * Returns silently when there is no live connection, and does nothing unless the user confirms
     * the prompt.
     */
    private void revertLiveExport() {
        VeltaVioEditor sqlEditor = getLiveConnection();
        if (sqlEditor == null)
            return;

        if (!MessageDialogs.confirmOkCancel(getShell(), "Revert Export To Server",
                "Do you want to delete all tables created with the last live export?")
        )
            return;

        // Copied before clearing so the worker thread keeps the statements after the field is
        // nulled.
        List<Statement2> revertStatements = new ArrayList<>(this.revertStatements);
        clearRevertStatements();
        // The progress dialog has no buttons; only the worker's callbacks close it.
        StyledMessageDialog runDialog = new StyledMessageDialog(this,
                getShell(), "Revert Export ...", null,
                "Deleting tables created with the last export ...",
                SWT.ICON_INFORMATION, new String[0], -1
        );

        // The worker selects the target database on the connection, opens the progress dialog
        // through the UI thread, and runs all statements as one batch. Both the success and the
        // SqlException paths close the dialog on the UI thread before showing their result.
        new NamedThread(() -> {
            try {
                sqlEditor.setSchema(exportModel.getTargetDatabase());
                SwtUtils.asyncExecIfAlive(this, (Runnable) runDialog::open);
                sqlEditor.executeBatch(revertStatements);
                SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
                    runDialog.close();
                    MessageDialogs.showInformation(getShell(), "Revert Export To Server Successful",
                            "The last export was successfully reverted.");
                });
            } catch (SqlException sqlError) {
                SwtUtils.asyncExecIfAlive(this, (Runnable) () -> {
                    runDialog.close();
                    MessageDialogs.showError(getShell(), "Revert Export To Server Failed",
                            "Reverting the last export failed with an error.",
                            sqlError
                    );
                });
            }
        }, "Migration To SQL: Revert Live Export").start();
    }

// ---------------------------------------------------------------------------
// Lifecycle
// ---------------------------------------------------------------------------

    @Override
    public boolean close(boolean force) {
        return true;
    }

    /**
     * When the viewer's input is an array of mappings, each one is refreshed individually. The
     * viewer is then refreshed with label updates, and the preview is redrawn.
     */
    public void refreshTree() {
        Object input = mappingTree.getTreeViewer().getInput();
        if(input instanceof SqlSchemaMapping[]){
            for (SqlSchemaMapping mapping:(SqlSchemaMapping[])input) {
                mappingTree.refreshMapping(mapping);
            }

        }

        mappingTree.getTreeViewer().refresh(true);
        mappingEditor.refresh(false,true);
    }

    /**
     * Hands the given SQL id map to the current mapping's applyRegistries.
     */
    private void applyOptions(Map<Integer, String> initialSqlIds) {
        exportModel.getMongoSchemaMapping().applyRegistries(initialSqlIds);
    }
}
