package app.docs.ui;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.ConnectionEventListener;
import app.document2.SchemaSource;
import app.chart.data.AnalysisResult;
import app.utils.DbObjectType;
import app.utils.ExportPageSupport;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FileFilter;
import app.utils.Platform2;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import t3.utils.export.tab.CollectionChooserDialog;
import t3.utils.export.tab.ExportRole;
import t3.utils.export.model.ExportTarget;
import t3.utils.export.model.ExportTargetCollection;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabItem2;

/**
 * The tab of the schema analysis subapp.
 * <p>
 * The tab is composed of a toolbar and a {@link StackLayout} with three pages: the
 * schema panel, the progress panel and the analysis result panel.
 */
public final class AnalysisTab extends AbstractTab implements ConnectionEventListener, ExportPageSupport, ColorProvider {

    /**
     * Name of this tab contributor.
     */
    private static final String TAB_NAME = "AnalysisTab";

    /**
     * Tab color.
     */
    Color tabColor;

    /**
     * Composite that hosts the top level stack layout. Contains the schema panel,
     * the progress panel and the result panel.
     */
    final Composite stackHost;

    /**
     * Schema panel, shown first in the stack layout.
     */
    SchemaPanel schemaPanel;

    /**
     * Progress panel. Visible while the analysis runs.
     */
    final ExportControl progressPanel;

    /**
     * The panel that shows analysis results.
     */
    ExportView resultPanel;

    /**
     * Main layout of this UI.
     */
    final StackLayout pageStack;

    /**
     * Composite of the database info view bar.
     */
    private Composite dataHost;

    /**
     * Database info view bar.
     */
    DatabaseInfoBar schemaView;

    /**
     * Analysis target.
     */
    private SchemaSource schemaSource;

    /**
     * Toolbar holder.
     */
    private Composite toolbarHost;

    /**
     * Panel that contains components to select the source collection
     * (either via drag-and-drop or a chooser dialog).
     */
    private Composite sourcePicker;

    /**
     * Warning bar that appears whenever the connection to the source collection
     * isn't saved in the connection manager.
     */
    private Composite warningBar;

    /**
     * Parent manager of this tab.
     */
    BaseAnalysisManager parentTab;

    /**
     * Listens for focus events.
     */
    final FocusListener focusHandler = new FocusUpdateListener(this);

    /**
     * Button to load previously saved analysis results.
     */
    private ToolItem openItem;

    /**
     * Button to save the current result.
     */
    private ToolItem saveItem;

    /**
     * The RUN analysis button.
     */
    private ToolItem runItem;

    /**
     * Button to document the current result.
     */
    private ToolItem docItem;

    /**
     * Path of the loaded analysis result.
     */
    private String analysisPath = "";

    /**
     * Padding space towards the database info bar.
     */
    private Label spacer;

    /**
     * Creates a new analysis tab for the given source
     * (lets user pick the source collection if the source has no connection).
     *
     * @return the new tab
     */
    public static AnalysisTab create(Composite parent, BaseAnalysisManager parentTab, SchemaSource schemaSource) {
        final AnalysisTab e = new AnalysisTab(parent, parentTab, schemaSource);
        e.activate();
        return e;
    }

    /**
     * Creates a new analysis tab for the given source.
     */
    public AnalysisTab(Composite parent, BaseAnalysisManager parentTab, SchemaSource schemaSource) {
        // The connection is resolved before any field exists, so the super call reads it straight
        // from the source; a source without a connection yields a tab with a null connection.
        super(parent, SWT.NONE, schemaSource.findConnection().isPresent() ? schemaSource.findConnection().get() : null);

        // register this tab with the results view
        AppWindow.getInstance().getResultsView().register(this);
        // Unregistering on dispose pairs with the registration above, so the results view never
        // keeps a reference to a disposed tab.
        addDisposeListener(e -> AppWindow.getInstance().getResultsView().unregister(this));

        this.schemaSource = schemaSource;
        this.tabColor = colorOf(schemaSource);

        this.parentTab = parentTab;

        addFocusListener(focusHandler);
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        // onDisposed reads pageStack and parentTab, so it must only run after the constructor has
        // assigned them.
        addDisposeListener(e -> onDisposed());

        // create the info bar if a connection is present, otherwise let the user pick a source
        if (schemaSource.findConnection().isPresent())
            loadResult(schemaSource);
        else
            showSourcePicker();

        // separator below the source area
        spacer = SwtUtils.createSeparator(this);

        // create the top toolbar that contains the various action groups
        buildToolbar();
        SwtUtils.createSeparator(this);

        // the host is a regular Composite that hosts the stack layout of the panels
        stackHost = new Composite(this, SWT.NONE);
        // Only the stack host grabs vertical space, so the toolbar and the info bar keep their
        // preferred height.
        stackHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        pageStack = new StackLayout();
        stackHost.setLayout(pageStack);

        // The three panels are created with this tab as owner before topControl is set; a
        // StackLayout with no topControl shows nothing.
        schemaPanel = SchemaPanel.create(this, schemaSource);

        // the progress panel is visible while the analysis runs
        progressPanel = new ExportControl(this);

        // the result panel is visible after an analysis completes
        resultPanel = new ExportView(this);

        // the schema panel is shown first
        pageStack.topControl = schemaPanel;

        layout(true, true);
    }

    /**
     * Restores a tab from saved settings.
     *
     * @param settings settings
     * @param keyValues contextual objects
     */
    AnalysisTab(SettingsBag settings, KeyValues keyValues) {
        // The restoring constructor delegates first, so every field is built before the saved
        // settings are applied.
        this(
            (Composite)keyValues.get("parent"),
            ((AppWindow)keyValues.get("appWindow")).getReportSink(),
            hasConnection(settings) ?
                new SchemaSource(
                    (String) settings.get("database"),
                    (String) settings.get("collectionOrView"),
                    ((Boolean) settings.get("isView"))
                ) :
                new SchemaSource()
        );

        // configure tab
        if (hasConnection(settings))
            withConnection(settings, c -> {
                // The saved source was rebuilt without a connection, so the connection is attached
                // once it is established, and only then is the picker replaced by the info bar.
                applyConnection(c, false);
                reloadSchema();
                getParent().redraw();
            });
        else {
            // Without a connection, only a saved analysis path can restore content; an empty path
            // leaves the tab on the source picker.
            analysisPath = TextUtils2.toStringOrEmpty(settings.get("analysisPath"));
            if (!analysisPath.isEmpty())
                openAnalysis(new File(analysisPath));
        }
    }

    final Optional<SchemaSource> currentSource() {
        // schemaSource can be null here, and the accessors that depend on it return null through
        // this Optional instead of throwing.
        return Optional.ofNullable(schemaSource);
    }

    /**
     * Creates the database info bar for the given source.
     *
     * @param schemaSource schema source
     */
    private void loadResult(SchemaSource schemaSource) {
        createDataHost();
        schemaView = DatabaseInfoBar.create(dataHost,
        		getConnection(),
        		getDatabaseName(),
        		getCollectionName(),
        		schemaSource.isView() ? NodeKind.VIEW : NodeKind.COLLECTION,
        		Optional.empty());
        // Only a source with a connection sets the default connection on the info bar.
        schemaSource.findConnection().ifPresent(schemaView::setConnectionDefault);
        schemaView.setDatabaseText(schemaSource.getDatabaseName());
        schemaView.setCollectionText(schemaSource.getCollectionName());
    }

    /**
     * Returns the info view bar of the tab.
     *
     * @return The info view bar
     */
    public DatabaseInfoBar getSchemaView() {
        return schemaView;
    }

    /**
     * Check if this tab has a connection from its settings.
     *
     * @param settings The settings instance
     * @return true if there is a connection; false otherwise
     */
    private static boolean hasConnection(SettingsBag settings) {
        final Object tmp = settings.get("connectionPresent");
        // A missing or non-Boolean value counts as no connection, so older or damaged settings
        // restore as an empty tab.
        return tmp != null && tmp instanceof Boolean ? (Boolean)tmp : false;
    }

    /**
     * Builds the top toolbar.
     */
    private void buildToolbar() {
        toolbarHost = new Composite(this, SWT.NONE);
        toolbarHost.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        toolbarHost.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build());

        // buttons
        final ToolBar bar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(toolbarHost);
        bar.setLayoutData(LayoutDataBuilder.create().build());
        bar.addFocusListener(new FocusUpdateListener(this));

        // open-file
        openItem = new ToolItem(bar, SWT.PUSH);
        openItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
        openItem.setToolTipText("Open an analysis result");
        openItem.addSelectionListener(new RefreshSelectionListener(this));

        // save
        saveItem = new ToolItem(bar, SWT.PUSH);
        saveItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        saveItem.setToolTipText("Save the analysis result");
        // Save and document stay disabled until a result is shown; enableToolbar turns them on.
        saveItem.setEnabled(false);
        saveItem.addSelectionListener(new ApplyRefreshListener(this));

        SwtUtils.createSpacerToolItem(bar, 16);

        // run
        runItem = new ToolItem(bar, SWT.PUSH);
        runItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        runItem.setToolTipText("Run analysis");
        runItem.setText("Run analysis");
        // Run is enabled only when the source already has a connection; reloadSchema and
        // replaceResult change this later.
        runItem.setEnabled(schemaSource.findConnection().isPresent());
        runItem.addSelectionListener(new RunAnalysisListener(this));

        SwtUtils.createSpacerToolItem(bar, 16);

        // document
        docItem = new ToolItem(bar, SWT.PUSH);
        docItem.setImage(IconRegistry2.getIcon(GuiIcon.GenerateDocumentation));
        docItem.setToolTipText("Generate documentation");
        docItem.setText(docItem.getToolTipText());
        docItem.setEnabled(false);
        docItem.addSelectionListener(new GenerateDocsSelectionListener(this));
    }

    /**
     * Run is disabled together with the rest, so a second analysis cannot start while the progress
     * panel is shown.
     */
    final void disableToolbar() {
        // disable all toolbar items and show the progress panel
        openItem.setEnabled(false);
        saveItem.setEnabled(false);
        runItem.setEnabled(false);
        docItem.setEnabled(false);
        pageStack.topControl = progressPanel;
        layout(true, true);
    }

    /**
     * Enables the toolbar, and shows the results panel.
     */
    private void enableToolbar() {
        openItem.setEnabled(true);
        saveItem.setEnabled(true);
        docItem.setEnabled(true);
        pageStack.topControl = resultPanel;
        layout(true, true);
    }

    /**
     * Loads a previously saved schema analysis result file.
     */
    final void openAnalysisFile() {
        final FileOpenDialog opener = new FileOpenDialog(getShell(), "Open analysis results")
            .setFilters(FileFilter.SCHEMA_EXPLORER_RESULTS, FileFilter.ALL_FILES);
        final File f = opener.openFile();
        // A null file means the dialog was cancelled; nothing is loaded.
        if (f == null)
            return;
        openAnalysis(f);
    }

    /**
     * Loads a previously saved schema analysis result file.
     *
     * @param file the file to load
     */
    private void openAnalysis(File file) {
        final Display display = getShell().getDisplay();
        final Shell shell = getShell();
        final String fileName = file.getName();
        // The callback can arrive after the tab is closed, so disposal is checked both before and
        // inside the UI-thread hand-off.
        parentTab.openResults(file.getParent(), fileName, (result, error) -> {
            if (isDisposed())
                return;
            if (getDisplay().isDisposed())
                return;

            // Widgets may only be touched on the UI thread, so all handling of the result is
            // posted to the display.
            display.asyncExec(() -> {
                if (isDisposed())
                    return;
                if (shell.isDisposed())
                    return;

                if (result == null) {
                    // reset the tab if it was restored from an analysis path without a connection
                    if (!analysisPath.isEmpty() && schemaSource.findConnection().isEmpty()) {
                        setTitle("Schema");
                        analysisPath = "";
                        saveOwnState();
                    }

                    MessageDialogs.showError(shell, "Open Results", "Couldn't open analysis results from " + fileName, error);
                }
                else {
                    // The source is replaced before binding so the result is tied to the rebuilt
                    // source, not the old one.
                    applyResult(result);
                    result.setSource(schemaSource);
                    // The old result panel is disposed and recreated so nothing from the previous
                    // result remains.
                    resultPanel.dispose();
                    resultPanel = new ExportView(this);

                    enableToolbar();
                    showResult(result);

                    // update the tab label for the loaded result
                    final TabItem2 tabItem = getTabItem();
                    final StyledString headline = new StyledString("Schema: ");
                    headline.append(Connection3.formatDatabaseName(getConnection(), getDatabaseName()));
                    headline.append(".");
                    headline.append(Connection3.getStyledFieldLabel(getConnection(), getDatabaseName(), result.getSource().getCollectionName()));
                    tabItem.setStyledText(headline);
                    // The path is stored only after a successful load, so saveOwnState persists a
                    // path that opens.
                    analysisPath = file.getPath();
                    saveOwnState();
                }
            });
        });
    }

    private void applyResult(AnalysisResult result) {
        final SchemaSource resultSource = result.getSource();

        // A fresh source is built from the result's fields instead of reusing the result's own
        // source object.
        schemaSource = new SchemaSource(
            resultSource.getDatabaseName(),
            resultSource.getCollectionName(),
            resultSource.isView()
        );

        // prefer the connection stored in the result source; otherwise look it up by the result's connection id
        final Connection3 sourceConnection = resultSource.findConnection().orElseGet(() ->
            AppWindow.getInstance().getConnectionManager().findConnection(result.getUuid())
        );
        // When neither the result nor the connection manager supplies a connection, the source
        // stays unattached.
        if (sourceConnection != null)
            schemaSource.attach(parentTab.getConnectionManager(), sourceConnection, true);

        schemaSource.setTitle(resultSource.getTitle().orElse(""));
        schemaSource.setNote(resultSource.getNote().orElse(""));
    }

    /**
     * Saves the current result to a file.
     */
    final void saveAnalysis() {
        String suggestedFileName = resultPanel.result.getDescription();
        String path = null;
        if(suggestedFileName.isEmpty()) {
            // A result that was never saved gets a name such as "shop_orders.3tse" from database
            // "shop" and collection "orders".
            suggestedFileName = resultPanel.result.getSource().getDatabaseName() + "_" + resultPanel.result.getSource().getCollectionName() + ".3tse";
        }
        else {
            // For a previously saved result, the dialog starts in the directory the result came
            // from.
            path = resultPanel.result.getTitle() + System.getProperty("file.separator") + suggestedFileName;
        }
        final FileSaveDialog fileSaveDialog = new FileSaveDialog(getShell(), "Save analysis results")
            .setFilters(FileFilter.SCHEMA_EXPLORER_RESULTS, FileFilter.ALL_FILES)
            .setFileName(suggestedFileName)
            .setFilterPath(path);
        final String resultFile = fileSaveDialog.saveFile();
        // A null return means the dialog was cancelled.
        if(resultFile == null)
            return;

        final File file = new File(resultFile);
        final String fileName = file.getName();
        final String directory = file.getParent();

        parentTab.saveResults(resultPanel.result, directory, fileName, getShell());
    }

    /**
     * Updates the progress content.
     *
     * @param done number of documents scanned
     * @param total total number of documents to scan
     */
    public void updateProgress(final int done, final long total) {
        if (isDisposed())
            return;
        if (SwtUtils.isWidgetDisposedOrNull(progressPanel))
            return;

        // A done count of zero means the query is still running and no count exists yet, so a
        // waiting message is shown instead.
        if (done == 0)
            progressPanel.setStatusText("Running query (this may take a while, especially if random documents are sampled) ...");
        else {
        	// The US locale gives fixed grouping, for example 1234567 is shown as "1,234,567".
        	String did = NumberFormat.getNumberInstance(Locale.US).format(done);
        	String dtotal = NumberFormat.getNumberInstance(Locale.US).format(total);
            progressPanel.setStatusText("Progress: " + did + " of " + dtotal);
        }

        if (total > 0L) {
            // the (total > 0L) condition ensures there is no division by zero
            final int progress = (int) ((done * 100L) / total);
            // The value is capped at 100 in case done exceeds total.
            progressPanel.setProgress(Math.min(100, progress));
        }
    }

    /**
     * Displays the given result.
     *
     * @param result the result
     */
    public void showResult(AnalysisResult result) {
        if (isDisposed())
    		return;

        // Without access to the feature, the result is not shown and the toolbar stays as it is.
        if (!AppInfo.checkFeature(getShell(), AppFeature.SCHEMA_EXPLORER))
            return;

        if (result == null) {
            Logger.error("Can't show analysis result - it's null");
            return;
        }

        // disable the stop button and complete the progress bar
        progressPanel.cancelButton.setEnabled(false);
        progressPanel.progressBar.setSelection(100);

        resultPanel.showResult(result);

        enableToolbar();

        // on Linux, pack and re-layout the result panel instead of focusing it
        if (!Platform2.isLinux())
            resultPanel.tree.setFocus();
        else {
            resultPanel.pack();
            resultPanel.getParent().redraw();
            // The layout is deferred to the next UI cycle so it runs after pack has resized the
            // panel.
            resultPanel.getDisplay().asyncExec(() -> {
                resultPanel.getParent().layout(true, true);
            });
        }
        
        // refresh the host
        refreshHost();
    }

    @Override
    public Color getColor() {
        // The color follows the current source, falling back to the color captured at construction
        // when there is no source.
        return currentSource()
            .map(source -> colorOf(source))
            .orElse(tabColor);
    }

    public static Color colorOf(SchemaSource source) {
        return source.getColor();
    }

    /**
     * Notifies the parent manager of a change and refreshes the layout.
     */
    protected void refreshHost() {
        parentTab.fireRefresh();
        layout(true, true);
    }

    public void selectInTree() {
        // Tree selection needs the stateful parts of the tab, so it is skipped until they are
        // initialized.
        if (!isInitialized())
            return;

        final AppWindow app = AppWindow.getInstance();
        app.selectTreePath(getConnection(), getDatabaseName(), getCollectionName());
    }

    /**
     * Disposal logic invoked when this tab gets disposed.
     */
    private void onDisposed() {
        // The source is detached first, so a connection opened only for it is closed through the
        // manager before the tab goes.
        currentSource().ifPresent(source -> source.detach(parentTab.getConnectionManager()));

        // if the analysis is still running, cancel the tab's task in the manager
        if (pageStack.topControl == progressPanel)
            parentTab.cancelTask(this);
    }

    public void refreshResult() {
        resultPanel.refreshContent();
        redraw();
    }

    // functionality for database info bar --------------------------------------------

    @Override
    public Connection3 getConnection() {
        return currentSource()
                .map(source -> source.findConnection().orElse(null))
                .orElse(null);
    }

    public boolean isResultHidden() {
        return pageStack.topControl != resultPanel;
    }

    @Override
    public String getDatabaseName() {
        return currentSource()
            .map(SchemaSource::getDatabaseName)
            .orElse(null);
    }

    @Override
    public String getCollectionName() {
        return currentSource()
            .map(SchemaSource::getCollectionName)
            .orElse(null);
    }

    public void setCollectionName(String collectionName) {
        // This assumes a source exists; with a null source it throws.
        schemaSource.setCollection(collectionName);
    }

    private void applyConnection(Connection3 connection, boolean newConnection) {
        // No context is passed here, unlike applyResult, which passes the manager's context.
        schemaSource.attach(null, connection, newConnection);
    }

    @Override
    public void onCollectionChanged(Connection3 connection, String database, String collection) {
        if (connection == null)
            return;
        if (getConnectionId() == null)
            return;
        if (!getConnectionId().equals(connection.getId()))
            return;
        if (getDatabaseName() == null)
            return;
        if (!getDatabaseName().equals(database))
            return;
        if (collection != null)
            if (getCollectionName() == null)
                return;
            else if (!getCollectionName().equals(collection))
                return;

        // update the tab title and the info bar
        appendMessage(getCollectionName(), schemaSource.isView() ? NodeKind.VIEW : NodeKind.COLLECTION, "Schema: ");
        // This assumes the info bar exists, which holds only after a connection was attached.
        schemaView.updateConnection(getConnection());
    }

    /**
     * Asks the user to select the source collection.
     */
    private void showSourcePicker() {
    	sourcePicker = new Composite(this, SWT.NONE);
    	sourcePicker.setLayout(GridLayoutBuilder.withoutSpacing().spacing(-1, 5).marginSize(8, 5).build());
    	sourcePicker.setLayoutData(LayoutDataBuilder.create().span(4, 4).grab(true, false).build());

    	final Label label = new Label(sourcePicker, SWT.NONE);
    	label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    	label.setText("Source collection");
    	label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));

    	final DragAndDropComposite dropTarget = new DragAndDropComposite(sourcePicker,
			ChangeSourceAction.SELECT_SOURCE, () -> new StyledString("Select a source collection"), () -> {
			// let user choose the source collection
			final CollectionChooserDialog chooser = new CollectionChooserDialog(getShell(),
				null,
				new ExportTargetDatabase(null, null, null),
				ExportRole.SOURCE,
				4);
	        chooser.setTitle("Schema analysis source");
			if (chooser.open() != 0)
				return;
			final ExportTarget exportTarget = chooser.getTarget();
	        final Connection3 connection = AppWindow.getInstance().getConnectionManager().connectByName(exportTarget.getConnectionName(), false);
            // The dialog returns a view as an ExportTargetCollection and a collection as an
            // ExportTargetDatabase.
            if (exportTarget instanceof ExportTargetCollection)
                schemaSource = SchemaSource.ofView(connection, true, exportTarget.getDatabaseName(), exportTarget.getCollectionName());
            else
                schemaSource = SchemaSource.ofCollection(connection, true, exportTarget.getDatabaseName(), exportTarget.getCollectionName());

	        setTitle("Schema: " + exportTarget.getCollectionName());
	        reloadSchema();
	        saveOwnState();
		}, dropped -> {
			// a single dropped collection or view node is expected
			final List<?> selected = (List<?>) dropped;
			if (selected.size() != 1)
				return;
			final TreeNode last = (TreeNode) selected.get(0);
			if (last instanceof CollectionNode3) {
				final CollectionNode3 collNode = (CollectionNode3) last;
				schemaSource = SchemaSource.ofCollection(collNode.getConnection(), true, collNode.getDatabaseName(), last.getName());
			} else
			if (last instanceof ViewNode) {
		        final ViewNode node = (ViewNode)last;
                schemaSource = SchemaSource.ofView(node.getConnection(), true, node.getDatabaseName(), last.getName());
			} else {
				MessageDialogs.showError(getShell(), 
					"Invalid Import Source",
					"Selected source must be a collection or view node"
				);
				return;
			}
	        setTitle("Schema: " + last.getName());
	        reloadSchema();
	        saveOwnState();
		});
    	dropTarget.setContentPiece(new SourceSelectionHint(this));
    }

    private void createDataHost() {
        dataHost = new Composite(this, SWT.NONE);
        dataHost.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build());
        dataHost.setLayoutData(LayoutDataBuilder.create().span(4, 4).grab(true, false).build());
        // The host is moved above the spacer so the info bar stays at the top, even when it is
        // created after the toolbar.
        dataHost.moveAbove(spacer);
    }

    /**
     * Destroys the source picker pane and replaces it with the database info bar.
     */
    private void reloadSchema() {
    	// This assumes the source picker exists and the source now has a connection;
    	// findConnection().get() throws otherwise.
    	sourcePicker.dispose();

        createDataHost();
    	final Connection3 connection = schemaSource.findConnection().get();
        schemaView = DatabaseInfoBar.create(dataHost,
        	connection,
        	schemaSource.getDatabaseName(),
        	schemaSource.getCollectionName(),
        	schemaSource.isView() ? NodeKind.VIEW : NodeKind.COLLECTION, Optional.empty());
        schemaView.setConnectionDefault(connection);

        // enable run schema analysis button
        runItem.setEnabled(true);
        layout(true, true);
    }

    /**
     * Replaces the database info bar for the given result and connection.
     */
    public void replaceResult(AnalysisResult result, Connection3 resultConnection) {
        // dispose schema view / source picker if exists
        if (!SwtUtils.isWidgetDisposedOrNull(schemaView))
            schemaView.dispose();
        else
            if (!SwtUtils.isWidgetDisposedOrNull(sourcePicker))
                sourcePicker.dispose();

        // create data host if required
        if (SwtUtils.isWidgetDisposedOrNull(dataHost))
            createDataHost();

        // create label and corresponding view bar
        schemaView = DatabaseInfoBar.create(dataHost,
        	resultConnection,
        	result.getSource().getDatabaseName(),
        	result.getSource().getCollectionName(),
        	result.getSource().isView() ? NodeKind.VIEW : NodeKind.COLLECTION, Optional.empty());

        if (resultConnection != null)
            schemaView.setConnectionDefault(resultConnection);

        // if no connection specified, show the warning bar and disable analysis
        if (resultConnection == null) {
            schemaView.clearConnection();
            // The warning bar is created once and reused, then kept just below the data host.
            if (warningBar == null || warningBar.isDisposed())
                createWarning();
            warningBar.moveBelow(dataHost);
            runItem.setEnabled(false);
        }
        else {
            // A disposed warning bar may be disposed again; SWT allows calling dispose on a
            // disposed widget.
            if (warningBar != null)
                warningBar.dispose();
            runItem.setEnabled(true);
        }
        schemaView.layout(true, true);
    }

    /**
     * Creates the warning bar shown when the connection of the loaded result
     * is not saved in the connection manager.
     */
    private void createWarning() {
        warningBar = new Composite(this, SWT.BORDER);
        warningBar.setLayout(GridLayoutBuilder.create().columns(2).build());
        warningBar.setLayoutData(LayoutDataBuilder.create().span(4, 1).build());
        new Label(warningBar, SWT.NONE).setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        new Label(warningBar, SWT.NONE).setText("The connection corresponding to this collection is not saved in the connection manager.");
    }

    @Override
    public void onIndexCreated(Connection3 connection, DatabaseNode dbNode,  DatabaseObjectNode indexOptions, String newCollectionName) {
        final TabItem2 tabItem = getTabItem();
        if (SwtUtils.isWidgetDisposedOrNull(tabItem))
            return;

        if (connection == null)
            return;
        if (dbNode == null)
            return;
        if (indexOptions == null)
            return;

        if (getConnection() == null)
            return;
        // Connections are matched by key here, whereas onCollectionChanged matches them by id.
        if (!getConnection().getId().equals(connection.getId()))
            return;
        if (getDatabaseName() == null)
            return;
        if (!getDatabaseName().equals(dbNode.getName()))
            return;
        if (getCollectionName() == null)
            return;
        // Only a rename of the collection shown in this tab is applied; every other event returns
        // early.
        if (!getCollectionName().equals(indexOptions.getName()))
            return;

        // update the tab tooltip
        appendMessage(newCollectionName, schemaSource.isView() ? NodeKind.VIEW : NodeKind.COLLECTION, "Schema: ");
        TabCloseUtils.setTabTooltip(tabItem, DbObjectType.COLLECTION, 
        	TextUtils2.styledLabel(dbNode.getName(), dbNode.getNote()), TextUtils2.styledLabel(newCollectionName, indexOptions.getNote()));

        // update the label and the info bar of the tab item
        setCollectionName(newCollectionName);
        schemaView.setCollectionText(newCollectionName);
        schemaView.updateConnection(getConnection());
        saveOwnState();
    }

    /**
     * Captures the state of the current tab.
     *
     * @return A conventional storage object with the keys
     *   <tt>connectionPresent</tt>, <tt>analysisPath</tt>, <tt>database</tt>,
     *   <tt>collectionOrView</tt>, <tt>isView</tt> and <tt>connectionId</tt>
     */
    public final SettingsBag saveState() {
        final SettingsBag settings = new SettingsBag();
        
        // Child state is written first, and the keys below are set after it.
        saveChildren(settings);

        // With a connection, the tab restores from its database and collection and the path is
        // cleared; without one, only the analysis path is kept and the other keys hold empty
        // placeholders.
        if (schemaSource.findConnection().isPresent()) {
            settings.put2("connectionPresent", true);
            settings.put2("analysisPath", "");

            settings.put2("database", schemaSource.getDatabaseName());
            settings.put2("collectionOrView", schemaSource.getCollectionName());
            settings.put2("isView", schemaSource.isView());
            // This assumes getConnection is non-null whenever findConnection is present.
            settings.put2("connectionId", getConnection().getId().toString());
        }
        else {
            settings.put2("connectionPresent", false);
            settings.put2("analysisPath", analysisPath);

            settings.put2("database", "");
            settings.put2("collectionOrView", "");
            settings.put2("isView", false);
            settings.put2("connectionId", "");
        }
        return settings;
    }

    protected void saveChildren(AppState state) {
        // accept the schema panel
        state.accept(schemaPanel);
    }

    @Override
    public AppState captureState() {
        return saveState();
    }
}
