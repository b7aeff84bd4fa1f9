/*
 * Builds and drives a query profiler tab that reads a MongoDB database's system.profile collection
 * through aggregation pipelines. Construction checks the profiler feature and builds a stacked
 * layout with a loading pane and a content pane. It then connects, using a separate replica-member
 * connection for replica sets, and calls onConnected, which loads collection names and fetches
 * permissions and profiling status on a background thread. The fetched flags and filter decide the
 * info banner, the toggle state and whether the group-by query runs; a selected group row then
 * drives the results query, the generated query code and the explain plan. Connection, database,
 * flags, filter, grouping mode and the last duration stage are shared fields, and background
 * results are applied on the UI thread. captureState writes the keys that the state-restoring
 * constructor reads back.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.DatabaseInfoPanel;
import t3.eldanex.gui.profiler.flags.ProfilerFlags;
import t3.eldanex.gui.profiler.flags.QueryProfilerHelper;
import t3.eldanex.gui.profiler.flags.SlowQueryColumn;
import t3.eldanex.gui.profiler.model.DurationFilter;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.querycode.TabType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExportPageSupport;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.document.DocumentField2;
import t3.utils.explain.ExplainDocument;
import t3.utils.explain.model.ExplainTab;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.query.tree.DateValue;
import t3.utils.schema.SchemaScanListener;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabItem2;

/**
 * Acts as a dockable tab, supports export-page refreshing, and receives schema scan callbacks,
 * which it ignores.
 */
public class ProfilerView extends AbstractTab implements ExportPageSupport, SchemaScanListener {
  private TabItem2 tabItem;
  /**
   * Holds the connection the tab was opened with and the active connection the queries run on. For
   * a replica set the active one comes from the connector; otherwise both are the same connection.
   */
  ConnectionHolder connectionHolder;
  String database;
  private AggregateQuery aggregateQuery;
  private final List collectionNames = new ArrayList();
  /**
   * Permission bits from the last status fetch, tested through ProfilerFlags. A no-permission
   * error replaces them with READ_FLAG alone.
   */
  byte flags;
  /**
   * Profiling status from the last fetch. It is null after a no-permission error, and the banner
   * and toggle then treat the status as unknown.
   */
  ProfilerFilter filter;
  /**
   * True groups by query shape, false by exact query. createToolbarRow resets it to false to match
   * the Exact query button it selects, and the restoring constructor overwrites it from saved
   * state.
   */
  boolean groupByQueryHash = true;
  /**
   * Duration stage built by the last group-by query. runResultsQuery reuses it so the results
   * table filters on the same timeframe as the group table.
   */
  private Document durationMatch;
  private DatabaseInfoPanel databasePanel;
  /**
   * Swaps stackComposite between the loading pane and the content pane.
   */
  private final StackLayout stackLayout = new StackLayout();
  private Composite stackComposite;
  private Composite loadingComposite;
  private BusySpinner spinner;
  private Label statusLabel;
  private Composite contentComposite;
  private InfoBanner infoBanner;
  /**
   * These widgets are package-visible, so the listener and panel classes that are handed this view
   * can reach them.
   */
  ToggleSwitch profilerToggle;
  Button exactQueryButton;
  Button queryShapeButton;
  Combo collectionCombo;
  Combo durationCombo;
  private DocumentsPanel groupByTable;
  DocumentsPanel resultsTable;
  private MongoShellProfilerTab queryCodePanel;
  private ExplainTab explainTab;
  final ProfilerService service = new ProfilerService();
  /**
   * Each toggle takes a Boolean: true shows the results table or the explain tabs, false shows the
   * placeholder panel.
   */
  private Consumer explainToggle;
  private Consumer resultsToggle;
  private static final String TAB_KEY = "QueryProfilerTab";

  /**
   * Constructs the view on a live connection and activates it before returning it.
   */
  public static ProfilerView create(Composite parent, Connection3 connection, String database, TabItem2 tabItem) {
    ProfilerView view = new ProfilerView(parent, connection, database, tabItem);
    view.activate();
    return view;
  }

  /**
   * Opens the tab on a live connection. init leaves databasePanel null when the feature check
   * fails, so the null check skips connecting for a tab that init has already asked to close.
   */
  public ProfilerView(Composite parent, Connection3 connection, String database, TabItem2 tabItem) {
    super(parent, 0, connection);
    setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    connectionHolder = new ConnectionHolder(connection);
    this.database = database;
    this.tabItem = tabItem;
    init();
    if (null != this.databasePanel) {
      registerCleanup(connectAndLoad());
    }
  }

  /**
   * Ties the connection attempt to the tab's lifetime: when the tab is disposed, DisposeCleanup
   * receives this view and the pending future.
   */
  private void registerCleanup(CancellableFuture cancellable) {
    tabItem.addDisposeListener(new DisposeCleanup(this, cancellable));
  }

  /**
   * Builds only the bare composite, with no connection, holder or content. The restoring
   * constructor uses it and calls init later, once withConnection supplies a connection.
   */
  public ProfilerView(Composite parent, String database, TabItem2 tabItem) {
    super(parent, 0, null);
    this.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    this.database = database;
    this.tabItem = tabItem;
  }

  /**
   * Sets the title first. It then either closes the tab when the profiler feature is unavailable,
   * or builds the database panel and content and shows the loading pane. The status text is set
   * after showLoading because setStatusText only writes while the loading pane is on top.
   */
  private void init() {
    this.updateTitle();
    if (!AppInfo.checkFeature(this.getShell(), AppFeature.QUERY_PROFILER)) {
      if (!SwtUtils.isWidgetDisposedOrNull(this.tabItem)) {
        this.tabItem.setClosed(true);
      }
    } else {
      QueryProfilerHelper.logProfilerServerKind(this.connectionHolder.getConnection());
      this.createDatabasePanel(this, this.connectionHolder.getConnection());
      this.buildContent(this);
      this.showLoading();
      this.setStatusText("Connecting...");
    }
  }

  /**
   * Returns a cancellable future of the load result. For a replica set it prepares a separate
   * connection from the same settings, connects through QueryProfilerConnector and handles the
   * outcome on the UI thread. Otherwise it binds the existing connection at once and returns an
   * already completed future that holds an empty profiling result.
   */
  private CancellableFuture connectAndLoad() {
    CancellableFuture outcome;
    if (this.connectionHolder.getConnection().isReplicaSet()) {
      Connection4 newConn = ConnectionManager2.getInstance().prepareConnectionFlag(this.connectionHolder.getConnection().getSettings(), this.getParent().getShell(), true);
      QueryProfilerConnector context = new QueryProfilerConnector();
      CancellableFuture cancellable = context.connect(newConn, this.connectionHolder);
      CompletableFuture<LoadResult> handling = cancellable.getFuture().thenApply((result) -> {
        // The future completes off the UI thread, so widget work is posted to the UI thread and
        // skipped when the tab was disposed in the meantime.
        SwtUtils.runInUiThread(() -> {
          if (SwtUtils.isWidgetDisposedOrNull(this.tabItem)) {
            return;
          }

          // A connection failure and a failed replica-member request both show an error and close
          // the tab, so no half-connected tab stays open.
          if (result.hasError()) {
            MessageDialogs.showError(this.getShell(), "Error connecting ", result.getError());
            if (null != this.tabItem) {
              this.tabItem.setClosed(true);
            }
          } else if (result.getRequest().hasError()) {
            MessageDialogs.showError(this.getShell(), "Error connecting to replica members ", result.getRequest().getErrorMessage());
            if (null != this.tabItem) {
              this.tabItem.setClosed(true);
            }
          } else {
            this.connectionHolder.setActiveConnection(result.getConnection());
            this.bindConnection(this.connectionHolder.getActiveConnection());
            // Every connection in the request's rows is added to the panel's list, and the combos
            // are refreshed and laid out again after each one.
            for (Connection3 c : (List<Connection3>) result.getRequest().getRows()) {
              this.databasePanel.addOpenConnection(c);
              this.databasePanel.refreshConnectionCombo();
              this.databasePanel.refreshDatabaseCombo();
              this.databasePanel.getParent().layout(true, true);
            }

            this.onConnected();
          }

        });
        return result;
      });
      outcome = cancellable;
      handling.exceptionally((error) -> new LoadResult(error));
    } else {
      // Without a replica set, the opened connection also serves as the active one.
      this.connectionHolder.setActiveConnection(this.connectionHolder.getConnection());
      this.bindConnection(this.connectionHolder.getActiveConnection());
      this.onConnected();
      // Wrapping a completed future lets callers chain on the result the same way as on the
      // replica-set path.
      ProfilingResult emptyResult = ProfilingResult.empty();
      outcome = new CancellableFuture(CompletableFuture.completedFuture(new LoadResult(this.connectionHolder.getConnection(), emptyResult)));
    }

    return outcome;
  }

  /**
   * Rebuilds a tab from saved state. The parent and tab item come from params, and the database
   * and view settings from dto. Connecting waits for withConnection, runs init, and then continues
   * through deferRunnable after the layout call.
   */
  public ProfilerView(QueryProfilerTab dto, KeyValues params) {
    this((Composite)params.get("parent"), (String)dto.get("database"), (TabItem2)params.get("tabItem"));
    this.captureControls();
    this.withConnection(dto, (Consumer<Connection3>) (conn) -> {
      this.connectionHolder = new ConnectionHolder(conn);
      this.init();
      this.layout(true, true);
      this.deferRunnable(() -> {
        // init leaves databasePanel null when the feature check closed the tab, so nothing is
        // connected then.
        if (null == this.databasePanel) {
          return;
        }
        CancellableFuture cancellable = this.connectAndLoad();
        this.registerCleanup(cancellable);
        cancellable.getFuture().thenAccept((result) -> {
          SwtUtils.runInUiThread(() -> {
            if (SwtUtils.isWidgetDisposedOrNull(this.tabItem)) {
              return;
            }

            // Saved settings are applied only when neither the connection nor the replica-member
            // request reported an error.
            boolean hasError = result.hasError() || result.getRequest().hasError();
            if (!hasError) {
              this.connectionHolder.setActiveConnection(result.getConnection());
              this.databasePanel.updateConnection(this.connectionHolder.getActiveConnection());
              this.setConnectionAndDatabase(this.connectionHolder.getActiveConnection(), (String)dto.get("database"));
              // Restores the saved indices. For example, a saved collectionCombo of 2 selects the
              // second collection after the All collections entry once loadCollections has filled
              // the combo.
              this.durationCombo.select((Integer)dto.get("resultsForCombo"));
              this.groupByQueryHash = (Boolean)dto.get("isGroupByQueryHash");
              // The two radio buttons are set opposite each other from the restored flag; true
              // selects Query shape.
              this.exactQueryButton.setSelection(!this.groupByQueryHash);
              this.queryShapeButton.setSelection(this.groupByQueryHash);
              this.loadCollections((Integer)dto.get("collectionCombo"));
              this.refresh();
            }

          });
        }).exceptionally((error) -> {
          // A failed connection future shows an error dialog on the UI thread, and the chain
          // yields null.
          SwtUtils.runInUiThread(() -> {
            MessageDialogs.showError(this.getShell(), "Error connectiong", error);
          });
          return null;
        });
      });
    });
  }

  /**
   * Shows "Query Profiler", adding " - " and the database name when that name is not blank;
   * database "shop" gives "Query Profiler - shop".
   */
  public void updateTitle() {
    if (!SwtUtils.isWidgetDisposedOrNull(this.getTabItem())) {
      StyledString title = new StyledString("Query Profiler");
      if (StringUtils.isNotBlank(this.database)) {
        title.append(" - " + this.database);
      }

      this.getTabItem().setStyledText(title);
    }
  }

  /**
   * Places the database selector in its own full-width, two-column row above the content. The
   * panel is created for the opening connection and the tab's database.
   */
  private void createDatabasePanel(Composite parent, Connection3 connection) {
    Composite panel = new Composite(parent, 0);
    panel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    panel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 5, 0).marginSize(8, 0).columns(2).build());
    this.databasePanel = DatabaseInfoPanel.getOrCreate(panel, connection, this.database, null, NodeKind.NONE, false);
    this.databasePanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
  }

  /**
   * Registers the connection in the panel's combos and installs the connection and database
   * listeners. Both listeners rerun the whole load sequence (loading pane, table reload,
   * connection and database update, onConnected, refresh, state save), and only while the profiler
   * feature is available.
   */
  private void bindConnection(Connection3 connection) {
    this.databasePanel.addOpenConnection(connection);
    this.databasePanel.refreshConnectionCombo();
    this.databasePanel.refreshDatabaseCombo();
    this.databasePanel.getParent().layout(true, true);
    this.databasePanel.addConnectionListener(() -> {
      // A newly chosen connection keeps the current database, which is reselected in the panel
      // before loading.
      this.connectionHolder.setActiveConnection(this.databasePanel.getConnection());
      if (AppInfo.checkFeature(this.getShell(), AppFeature.QUERY_PROFILER)) {
        this.showLoading();
        this.reloadDocuments();
        this.databasePanel.selectDatabase(this.database);
        this.setConnectionAndDatabase(this.connectionHolder.getActiveConnection(), this.database);
        this.onConnected();
        this.refresh();
        this.saveOwnState();
      }
    });
    this.databasePanel.addDatabaseListener(() -> {
      // The new database name is taken from the panel before anything reloads, so onConnected and
      // the queries use it.
      this.database = this.databasePanel.getDatabaseName();
      if (AppInfo.checkFeature(this.getShell(), AppFeature.QUERY_PROFILER)) {
        this.showLoading();
        this.reloadDocuments();
        this.setConnectionAndDatabase(this.connectionHolder.getActiveConnection(), this.database);
        this.onConnected();
        this.refresh();
        this.saveOwnState();
      }
    });
    this.databasePanel.getParent().layout(true, true);
  }

  /**
   * Writes only while the loading pane is on top, so a later status call cannot change the label
   * hidden behind the content pane. The relayout two levels up lets the label resize to its new
   * text.
   */
  private void setStatusText(String text) {
    if (!SwtUtils.isWidgetDisposedOrNull(this.statusLabel)) {
      if (this.stackLayout.topControl == this.loadingComposite) {
        this.statusLabel.setText(text);
        this.statusLabel.getParent().getParent().layout(true, true);
      }

    }
  }

  /**
   * Puts both panes in one stack composite. The loading pane starts on top with its spinner
   * running until showContent swaps it out.
   */
  private void buildContent(Composite parent) {
    this.stackLayout.marginHeight = 0;
    this.stackLayout.marginWidth = 8;
    this.stackComposite = new Composite(parent, 0);
    // alignment(4, 4) is SWT.FILL in both directions.
    this.stackComposite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
    this.stackComposite.setLayout(this.stackLayout);
    this.loadingComposite = this.createLoadingPane(this.stackComposite);
    this.createResultsPane(this.stackComposite);
    this.spinner.startAnimation();
    this.stackLayout.topControl = this.loadingComposite;
    this.stackComposite.layout();
  }

  /**
   * Centres a 64x64 spinner above the status label. 16777216 and 16777224 are SWT.CENTER and
   * SWT.END, and 1 is SWT.BEGINNING, so the spinner sits at the bottom of its cell and the label
   * at the top of the cell below.
   */
  private Composite createLoadingPane(Composite parent) {
    Composite loadingPane = new Composite(parent, 0);
    loadingPane.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 8, 8).spacing(-1, 20).build());
    loadingPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(16777216, 16777216).build());
    Composite spinnerContainer = new Composite(loadingPane, 0);
    spinnerContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
    spinnerContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(16777216, 16777224).build());
    this.spinner = SpinnerFactory.createLoadingButton(spinnerContainer, 0, SpinnerSize.Spinner64x64);
    Composite textArea = new Composite(loadingPane, 0);
    textArea.setLayout(GridLayoutBuilder.withoutSpacing().build());
    textArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(16777216, 1).build());
    this.statusLabel = new Label(textArea, 0);
    this.statusLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, false).build());
    return loadingPane;
  }

  /**
   * Stacks three rows. The first holds the info banner. The second is a bordered group-by pane
   * (style 2048 is SWT.BORDER) with the toolbar, a separator and the group table. The third has
   * two equal-width columns that hold the results table and the explain tabs side by side.
   */
  private void createResultsPane(Composite parent) {
    this.contentComposite = new Composite(parent, 0);
    this.contentComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 8).margins(0, 0, 0, 0).build());
    this.contentComposite.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
    Composite bannerPane = new Composite(this.contentComposite, 0);
    bannerPane.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).margins(0, 0, 0, 0).build());
    bannerPane.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    this.createInfoBanner(bannerPane);
    Composite groupByPane = new Composite(this.contentComposite, 2048);
    groupByPane.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(0, 0).margins(0, 0, 0, 0).build());
    groupByPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    this.createToolbarRow(groupByPane);
    SwtUtils.createSeparator(groupByPane);
    this.createGroupByTable(groupByPane);
    Composite resultsPane = new Composite(this.contentComposite, 0);
    resultsPane.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).equalWidthColumns(true).marginSize(0, 0).spacing(8, 0).margins(0, 0, 0, 8).build());
    resultsPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    this.createResultsSection(resultsPane);
    this.createExplainSection(resultsPane);
  }

  /**
   * The local StackLayout is captured only by resultsToggle, so afterwards that toggle is the one
   * way to flip between the results table and the placeholder.
   */
  private void createResultsSection(Composite parent) {
    StackLayout stackLayout = new StackLayout();
    stackLayout.marginHeight = 0;
    stackLayout.marginWidth = 0;
    Composite container = new Composite(parent, 0);
    container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    container.setLayout(stackLayout);
    Composite resultsTablePane = this.createResultsTable(container);
    Composite emptyPanel = this.createEmptyPanel(container);
    stackLayout.topControl = emptyPanel;
    this.resultsToggle = (Consumer<Boolean>) (show) -> {
      stackLayout.topControl = show ? resultsTablePane : emptyPanel;
      resultsTablePane.layout(true, true);
    };
    this.resultsToggle.accept(false);
  }

  private void createExplainSection(Composite parent) {
    StackLayout stackLayout = new StackLayout();
    stackLayout.marginHeight = 0;
    stackLayout.marginWidth = 0;
    Composite container = new Composite(parent, 0);
    container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    container.setLayout(stackLayout);
    Composite explainTabs = this.createExplainTabs(container);
    Composite fallbackPanel = this.createEmptyPanel(container);
    stackLayout.topControl = fallbackPanel;
    // Same pattern as the results section, but this toggle lays out the container that holds the
    // explain tabs.
    this.explainToggle = (Consumer<Boolean>) (show) -> {
      stackLayout.topControl = show ? explainTabs : fallbackPanel;
      container.layout(true, true);
    };
    this.explainToggle.accept(false);
  }

  /**
   * Builds a bordered placeholder with an info icon above a hint text. Both lower sections show it
   * until a group row is selected.
   */
  public Composite createEmptyPanel(Composite parent) {
    Composite container = new Composite(parent, 2048);
    container.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    container.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
    Label icon = new Label(container, 0);
    icon.setLayoutData(LayoutDataBuilder.create().alignment(16777216, 16777224).grab(true, true).build());
    icon.setImage(IconRegistry2.getIcon(GuiIcon.Info));
    Label label = new Label(container, 0);
    label.setLayoutData(LayoutDataBuilder.create().alignment(16777216, 1).grab(true, true).build());
    label.setText("Select a result from the table above to see data here.");
    return container;
  }

  /**
   * The banner starts hidden; updateInfoBanner and showUnsupported show it.
   */
  private void createInfoBanner(Composite parent) {
    this.infoBanner = new InfoBanner(parent, NotificationLevel.INFO);
    this.infoBanner.hideBanner();
  }

  /**
   * Lays out a four-column row: the Profiler label, the on/off toggle, an info tool item with the
   * profiler help message, and the right-aligned group-by radio group (style 16 is SWT.RADIO).
   */
  private void createToolbarRow(Composite parent) {
    Composite toolbarPane = new Composite(parent, 0);
    toolbarPane.setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(8, 8, 5, 5).columns(4).build());
    toolbarPane.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, false).build());
    new Label(toolbarPane, 0).setText("Profiler");
    this.profilerToggle = new ToggleSwitch(toolbarPane, 0);
    this.profilerToggle.setRightAligned(false);
    this.profilerToggle.addSelectionListener(new ProfilerToggleListener(this));
    ToolBar toolBar = (ToolBar)WidgetFactory2.toolBarFactory.createToolBar(toolbarPane);
    toolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(16384, 16777216).grab(false, false).build());
    SwtUtils.createInfoToolItemNoTooltip(toolBar, ProfilerMessage.QUERY_PROFILER_INFO_MESSAGE.getMessage(), 200);
    Composite groupByPane = new Composite(toolbarPane, 0);
    groupByPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(16777224, 16777216).build());
    groupByPane.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
    new Label(groupByPane, 0).setText("Group by:");
    // Exact query starts selected, and groupByQueryHash is forced to false here to match,
    // overriding the field's initial true.
    this.exactQueryButton = new Button(groupByPane, 16);
    this.exactQueryButton.setLayoutData(LayoutDataBuilder.create().build());
    this.exactQueryButton.setText("Exact query");
    this.exactQueryButton.setSelection(true);
    this.groupByQueryHash = false;
    this.exactQueryButton.addSelectionListener(new ModeToggleListener(this));
    this.queryShapeButton = new Button(groupByPane, 16);
    this.queryShapeButton.setLayoutData(LayoutDataBuilder.create().build());
    this.queryShapeButton.setText("Query shape");
    this.queryShapeButton.setSelection(false);
    this.queryShapeButton.addSelectionListener(new ProfilerEnableSelectionListener(this));
  }

  /**
   * Sends telemetry for a failed profiler switch: active true records a failure to turn profiling
   * on, and false a failure to turn it off, each with the reason.
   */
  final void logToggle(boolean active, String reason) {
    if (active) {
      TelemetryLogger.INSTANCE.logQueryProfilerOnFailed(reason);
    } else {
      TelemetryLogger.INSTANCE.logQueryProfilerOffFailed(reason);
    }

  }

  /**
   * The group table spans two columns and gets the active connection as it stands at build time;
   * setConnectionAndDatabase replaces it later.
   */
  private void createGroupByTable(Composite parent) {
    Composite groupByContainer = new Composite(parent, 0);
    groupByContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    groupByContainer.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(2, 1).grab(true, true).build());
    this.groupByTable = new ProfilerFilterPanel(this, groupByContainer, this.connectionHolder.getActiveConnection(), ProfilerColumnConfig.GROUP_BY_TABLE);
  }

  /**
   * The results table sits in a bordered container, which the results section's stack swaps with
   * the placeholder.
   */
  private Composite createResultsTable(Composite parent) {
    Composite resultsContainer = new Composite(parent, 2048);
    resultsContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    resultsContainer.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
    this.resultsTable = new ProfilerLivePanel(this, resultsContainer, this.connectionHolder.getActiveConnection(), ProfilerColumnConfig.RESULTS_TABLE);
    return resultsContainer;
  }

  /**
   * Holds two tabs, Query Code and Explain plan; the tab selection listener receives this view.
   */
  private Composite createExplainTabs(Composite parent) {
    TabFolder2 tabFolder = new TabFolder2(parent, true);
    tabFolder.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
    Composite queryCodeTab = this.createQueryCodePanel(tabFolder);
    tabFolder.addTab("Query Code", queryCodeTab);
    this.explainTab = new ExplainTab(tabFolder, t3.utils.explain.model.TabType.QUERY_PROFILER);
    tabFolder.addTab("Explain plan", this.explainTab);
    tabFolder.addSelectionListener(new ExplainPlanTabListener(this));
    return tabFolder;
  }

  private Composite createQueryCodePanel(Composite parent) {
    // aggregateQuery is still null here, because runGroupByQuery cannot run before the tables
    // exist.
    this.queryCodePanel = new MongoShellProfilerTab(parent, 0, TabType.QUERY_PROFILER);
    this.queryCodePanel.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 5).marginSize(8, 5).margins(0, 0, 0, 0).build());
    this.queryCodePanel.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, true).build());
    this.queryCodePanel.setEditorLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, true).build());
    // The widget builds its editor, toolbar and actions itself; setTarget generates the code.
    this.queryCodePanel.setTarget(this.aggregateQuery);
    return this.queryCodePanel;
  }

  /**
   * Drops and rebuilds both tables' columns. The group table's columns depend on groupByQueryHash,
   * so this has to run after the grouping mode changes; showContent calls it every time the
   * content pane is shown.
   */
  private void refreshColumns() {
    this.groupByTable.disposeTable();
    this.groupByTable.buildTable(SlowQueryColumn.getGroupByTableColumns(this.groupByQueryHash));
    this.resultsTable.disposeTable();
    this.resultsTable.buildTable(SlowQueryColumn.getResultsTableColumns());
  }

  /**
   * With an active connection, it shows "Connecting to" plus the connection name (visible only
   * while loading). It then loads collections with All collections selected and starts the
   * profiling fetch with permission telemetry on. The layout and the state save run even without a
   * connection.
   */
  private void onConnected() {
    this.updateTitle();
    if (null != this.connectionHolder.getActiveConnection()) {
      this.setStatusText("Connecting to " + this.connectionHolder.getActiveConnection().getName());
      this.loadCollections(0);
      this.refreshProfiling(true);
    }

    this.layout(true, true);
    this.saveOwnState();
  }

  /**
   * Keeps the holder, the database field and both tables on the same connection. The null checks
   * let it run before the tables are built.
   */
  private void setConnectionAndDatabase(Connection3 connection, String database) {
    this.connectionHolder.setActiveConnection(connection);
    this.database = database;
    if (null != this.groupByTable) {
      this.groupByTable.setConnection(connection);
    }

    if (null != this.resultsTable) {
      this.resultsTable.setConnection(connection);
    }

  }

  /**
   * Posts to the display thread, resets the combo to the single All collections entry, and appends
   * each collection name in returned order. Finally it selects index; SWT's Combo.select ignores
   * an out-of-range index, so a stale saved index leaves nothing selected. The names are read
   * synchronously on the display thread.
   */
  private void loadCollections(int index) {
    if (null != this.connectionHolder.getActiveConnection()) {
      SwtUtils.asyncExecOnDisplay(() -> {
        if (!SwtUtils.isWidgetDisposedOrNull(this.collectionCombo)) {
          this.collectionCombo.setItems(new String[]{"All collections"});

          try {
            List result = this.connectionHolder.getActiveConnection().getCollectionNames(this.database, true);
            if (CollectionUtils.isNotEmpty(result)) {
              for (String collection : (List<String>) result) {
                // system.profile is left out of the choices because every query in this view reads
                // from it.
                if (!"system.profile".equals(collection)) {
                  // collectionNames feeds the namespace filter that buildGroupFilters builds.
                  this.collectionNames.add(collection);
                  this.collectionCombo.add(collection);
                }
              }
            }
          } catch (Exception e) {
            // the combo keeps the entries added so far
          }

          this.collectionCombo.select(index);
        }
      });
    }

  }

  /**
   * First picks up the panel's connection and database when the panel has both. It then either
   * shows the sharded-not-supported banner, or fetches permissions and status in the background
   * and applies them on the UI thread.
   */
  public void refreshProfiling(boolean showToast) {
    if (!SwtUtils.isWidgetDisposedOrNull(this.databasePanel) && null != this.databasePanel.getConnection() && null != this.databasePanel.getDatabaseName()) {
      this.setConnectionAndDatabase(this.databasePanel.getConnection(), this.databasePanel.getDatabaseName());
    }

    // Sharded clusters stop here: the controls are disabled and no status fetch runs.
    if (this.connectionHolder.getActiveConnection().isSharded()) {
      this.showContent();
      this.showUnsupported(ProfilerMessage.SHARDED_NOT_SUPPORTED);
    } else {
      // supplyAsync without an executor runs on the common ForkJoinPool, which keeps the server
      // calls off the UI thread.
      CompletableFuture<TaskOutcome> profilingCommand = CompletableFuture.supplyAsync(() -> {
        return this.fetchProfilingStatus();
      });
      CompletableFuture<Void> handling = profilingCommand.thenAccept((result) -> {
        SwtUtils.runInUiThread(() -> {
          // If the content pane has been disposed, only the controls are re-enabled and the
          // fetched result is dropped.
          if (SwtUtils.isWidgetDisposedOrNull(this.contentComposite)) {
            this.setControlsEnabled(true);
          } else {
            // The fetched flags and filter replace the old ones before any banner or toggle code
            // reads them.
            this.flags = result.kind;
            this.filter = result.payload;
            this.showContent();
            if (result.hasError()) {
              Throwable error = result.getError();
              // Only a ProfilerException carries a reason. Any other error leaves reason null, so
              // none of the branches below reset anything.
              ProfilerMessage reason = error instanceof ProfilerException ? ((ProfilerException)error).getReason() : null;
              // When the status could not be read, the tables are reloaded and the banner is
              // rebuilt from whatever flags and filter arrived.
              if (reason == ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS) {
                this.reloadDocuments();
                this.updateInfoBanner();
              } else if (reason == ProfilerMessage.UNSUPPORTED) {
                this.showUnsupported(ProfilerMessage.UNSUPPORTED);
                this.databasePanel.setEnabled(false);
                return;
              }

              // No permission is treated as read-only with unknown status, so the banner and
              // toggle are computed from READ_FLAG alone and a null filter.
              if (reason == ProfilerMessage.NO_PERMISSION) {
                this.flags = ProfilerFlags.READ_FLAG;
                this.filter = null;
                this.reloadDocuments();
                this.updateInfoBanner();
              }
            }

            // the permissions reported by the server decide, not the flags set above
            if (!ProfilerFlags.isAll(result.kind) && !ProfilerFlags.isWrite(result.kind)) {
              // Clearing the selection hides both lower sections, refreshes the banner and toggle,
              // and reloads the results table without a query.
              this.setSelectedField((DocumentField2)null);
            } else if (ProfilerFlags.isAll(result.kind) || ProfilerFlags.isWrite(result.kind)) {
              // With write or full permission, the group table query runs with the current
              // collection and duration filters.
              this.runGroupByQuery();
            }

            if (showToast) {
              // showToast only decides whether the permission flags are logged through
              // QueryProfilerHelper.
              QueryProfilerHelper.logProfilerPermission(result.kind);
            }

            this.saveOwnState();
          }
        });
      });
      // If the stage completes exceptionally, the error is shown in a dialog on the UI thread and
      // the stage yields null.
      handling.exceptionally((error) -> {
        SwtUtils.runInUiThread(() -> {
          MessageDialogs.showError(this.getShell(), "Error", error);
        });
        return null;
      });
    }
  }

  /**
   * Runs on the worker thread and reads the permission bits, then the profiling status, for the
   * active connection and database. Any exception is logged and wrapped in the outcome, so the
   * future completes normally and the UI step checks hasError instead.
   */
  private TaskOutcome fetchProfilingStatus() {
    try {
      byte permissions = this.service.computePermissions(this.connectionHolder.getActiveConnection(), this.database);
      ProfilerFilter status = this.service.getProfilingStatus(this.connectionHolder.getActiveConnection(), this.database);
      return new TaskOutcome(permissions, status);
    } catch (Exception e) {
      Logger.error(e);
      return new TaskOutcome(e);
    }
  }

  /**
   * Picks one banner by testing, in order: command permission, write permission with the filter's
   * permitted value true, then false, read permission, the no-matching-slow-query case, and
   * finally any known status. The first match wins, and if none applies the banner is hidden.
   * Every warning shows the banner toolbar, but the info message does not.
   */
  final void updateInfoBanner() {
    StyledString message = null;
    boolean hasToolbar = false;
    if (ProfilerFlags.isCommand(this.flags)) {
      // Command and read permission both switch to refresh-only mode, which disables the filter
      // controls.
      this.showRefreshOnly();
      message = ProfilerMessage.PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW.getStyledFullMessage();
      hasToolbar = true;
      this.infoBanner.applyStyle(NotificationLevel.WARNING);
    } else if (ProfilerFlags.isWrite(this.flags) && null != this.filter && this.filter.getPermitted()) {
      message = ProfilerMessage.NO_PERMISSION_TO_TURN_OFF.getStyledFullMessage();
      hasToolbar = true;
      this.infoBanner.applyStyle(NotificationLevel.WARNING);
    } else if (ProfilerFlags.isWrite(this.flags) && null != this.filter && !this.filter.getPermitted()) {
      message = ProfilerMessage.NO_PERMISSION_TO_TURN_ON.getStyledFullMessage();
      hasToolbar = true;
      this.infoBanner.applyStyle(NotificationLevel.WARNING);
    } else if (ProfilerFlags.isRead(this.flags)) {
      message = ProfilerMessage.NO_PERMISSION.getStyledFullMessage();
      hasToolbar = true;
      this.infoBanner.applyStyle(NotificationLevel.WARNING);
      this.showRefreshOnly();
    } else if (null != this.filter && this.filter.getPermitted() && !this.groupByTable.hasGroupResults()) {
      // With a disposed duration combo no message is built, so the banner is hidden below.
      if (!SwtUtils.isWidgetDisposedOrNull(this.durationCombo)) {
        // The text joins the short message, formatted with the selected timeframe's description,
        // and the full message. Only the short part gets the style range.
        String filter = DurationFilter.getDurationFilter(this.durationCombo.getText()).getMessage();
        ProfilerMessage normal = ProfilerMessage.ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME;
        String shortString = String.format(normal.getShortMessage(), filter);
        message = new StyledString();
        message.append(shortString).append(" ");
        message.append(normal.getMessage());
        StyledTextUtils.applyStyles(message, new StyleRange[]{QueryProfilerHelper.createStyleRange(shortString)});
      }

      this.infoBanner.applyStyle(NotificationLevel.INFO);
    } else if (null != this.filter) {
      // Any other known status is described by the service and shown as a warning with the
      // toolbar.
      message = this.service.describeStatus(this.filter);
      hasToolbar = true;
      this.infoBanner.applyStyle(NotificationLevel.WARNING);
    }

    if (null != message) {
      this.infoBanner.setToolbarVisible(hasToolbar);
      this.infoBanner.setStyledMessage(message);
      this.infoBanner.showBanner();
    } else {
      this.infoBanner.hideBanner();
    }

    this.contentComposite.layout(true, true);
  }

  private void showRefreshOnly() {
    this.setControlsEnabled(false);
    if (null != this.groupByTable) {
      this.groupByTable.showRefresh();
    }

  }

  /**
   * Records telemetry, styles the banner as an error, and disables the filter controls and the
   * profiler toggle. The banner appears only when the message has styled text, but the controls
   * are disabled either way.
   */
  private void showUnsupported(ProfilerMessage message) {
    TelemetryLogger.INSTANCE.logQueryProfilerUnsupportedServer();
    StyledString styledMessage = message.getStyledFullMessage();
    this.infoBanner.applyStyle(NotificationLevel.ERROR);
    this.setControlsEnabled(false);
    this.profilerToggle.setEnabled(false);
    if (null != styledMessage) {
      this.infoBanner.setToolbarVisible(false);
      this.infoBanner.setStyledMessage(styledMessage);
      this.infoBanner.showBanner();
    }

    this.contentComposite.layout(true, true);
  }

  /**
   * The toggle's position follows the filter's permitted value and reads as off when the filter is
   * unknown. It is enabled for full or command permission and disabled for write or read
   * permission without those. When no flag matches, the enabled state is left as it was, which
   * after reloadDocuments means disabled.
   */
  final void updateToggleState() {
    if (null != this.filter) {
      this.profilerToggle.setRightAligned(this.filter.getPermitted());
    } else {
      this.profilerToggle.setRightAligned(false);
    }

    if (ProfilerFlags.isAll(this.flags)) {
      this.profilerToggle.setEnabled(true);
    } else if (ProfilerFlags.isCommand(this.flags)) {
      this.profilerToggle.setEnabled(true);
    } else if (ProfilerFlags.isWrite(this.flags)) {
      this.profilerToggle.setEnabled(false);
    } else if (ProfilerFlags.isRead(this.flags)) {
      this.profilerToggle.setEnabled(false);
    }

    this.profilerToggle.redraw();
  }

  /**
   * A null field hides both lower sections, and any other field shows them. The banner and toggle
   * are refreshed on every call, then the results query runs for the field.
   */
  final void setSelectedField(DocumentField2 field) {
    if (null == field) {
      this.resultsToggle.accept(false);
      this.explainToggle.accept(false);
    } else {
      this.resultsToggle.accept(true);
      this.explainToggle.accept(true);
    }

    this.updateInfoBanner();
    this.updateToggleState();
    this.runResultsQuery(field);
  }

  /**
   * Updates the query code and explain plan for a result row. A null field clears the code. A row
   * for which no command can be built leaves the previous code showing, while the explain plan is
   * updated in every case.
   */
  public void selectDocument(DocumentField2 field) {
    if (null == field) {
      this.showQueryCode((CollectionInfo)null);
    } else {
      CollectionInfo cmd = QueryProfilerHelper.createCommandFromProfile(this.connectionHolder.getActiveConnection(), this.database, field);
      if (null != cmd) {
        this.showQueryCode(cmd);
      }
    }

    this.updateExplainPlan(field);
  }

  /**
   * Builds the group pipeline from the namespace and duration filters followed by the grouping
   * stages for the server version and mode. It stores the pipeline as aggregateQuery against
   * system.profile and starts the first page. For example, with Query shape selected the
   * query-hash grouping stages follow the filters; with Exact query the plain grouping stages do.
   */
  public void runGroupByQuery() {
    try {
      List<Document> pipeline = new ArrayList<>();
      pipeline.addAll(this.buildGroupFilters());
      pipeline.addAll(QueryProfilerHelper.getPipeline(this.connectionHolder.getActiveConnection().getServerVersion(), this.groupByQueryHash ? QueryProfilerHelper.getGroupByQueryHash() : QueryProfilerHelper.getGroupByQuery()));
      this.aggregateQuery = AggregateQuery.createWithPipeline(this.database, "system.profile", pipeline, AggregationOptions.builder().build());
      if (CollectionUtils.isNotEmpty(pipeline)) {
        // The pipeline is logged at debug level as one JSON array.
        Logger.debug("Group by table query : [" + StringUtils.join(pipeline.stream().map((doc) -> {
          return doc.toJson();
        }).toList(), ",") + "]");
      }

      // The table is reloaded, given the new request, and started at offset 0 with its own page
      // size.
      this.groupByTable.reload();
      this.groupByTable.setQueryRequest(this.aggregateQuery);
      this.groupByTable.startQuery(this.groupByTable.getPageSize(), 0);
    } catch (Exception e) {
      Logger.error("Query profiler failed to retrieve documents : ", e);
      if (!SwtUtils.isWidgetDisposedOrNull(this.getShell())) {
        MessageDialogs.showError(this.getShell(), "Retrieve Documents", "Couldn't retrieve documents" + e.getMessage());
      }

      this.setControlsEnabled(true);
    }

  }

  /**
   * Builds the results pipeline for one selected group row: the row's namespace filter, the
   * duration filter, the mode-specific match stages, then a timestamp sort. It starts the query
   * with 1000 rows from offset 0.
   */
  private void runResultsQuery(DocumentField2 field) {
    if (AppInfo.checkFeature(this.getShell(), AppFeature.QUERY_PROFILER)) {
      if (null != this.connectionHolder.getActiveConnection() && null != field) {
        // The row's ns value is cast to a string.
        String collection = (String)field.getChild("ns").getValue();
        List<Document> pipeline = new ArrayList<>();
        Document nsMatch = QueryProfilerHelper.getNamespaceMatch(collection);
        if (null != nsMatch) {
          pipeline.add(nsMatch);
        }

        // Reusing the group query's duration stage keeps both tables on one timeframe. The combo
        // is read only when no group query has built such a stage.
        if (null != this.durationMatch) {
          pipeline.add(this.durationMatch);
        } else {
          pipeline.add(QueryProfilerHelper.buildDurationMatch(this.durationCombo.getText()));
        }

        if (this.groupByQueryHash) {
          pipeline.addAll(QueryProfilerHelper.getQueryHashPipeline(this.connectionHolder.getActiveConnection().getServerVersion(), field));
        } else {
          List pipeline1 = QueryProfilerHelper.buildOperationPipeline(this.connectionHolder.getActiveConnection().getServerVersion(), field);
          // When no operation pipeline can be built for the row, nothing is queried and the
          // results table is left unchanged.
          if (null == pipeline1) {
            return;
          }

          pipeline.addAll(pipeline1);
        }

        pipeline.add(QueryProfilerHelper.getSortByTimestamp());
        AggregateQuery command = AggregateQuery.createWithPipeline(this.database, "system.profile", pipeline, AggregationOptions.builder().build());
        if (CollectionUtils.isNotEmpty(pipeline)) {
          Logger.debug("Results table query : [" + StringUtils.join(pipeline.stream().map((pipel) -> {
            return pipel.toJson();
          }).toList(), ",") + "]");
        }

        this.resultsTable.setQueryRequest(command);
        this.resultsTable.startQuery(1000, 0);
      } else {
        // Without a connection or a row, the results table is only reloaded; no new request is
        // set.
        this.resultsTable.reload();
      }
    }

  }

  /**
   * Skips the update when the code panel has been disposed; a null command clears it.
   */
  private void showQueryCode(CollectionInfo command) {
    if (!SwtUtils.isWidgetDisposedOrNull(this.queryCodePanel)) {
      // setTarget regenerates the code for the new command.
      this.queryCodePanel.setTarget(command);
      this.queryCodePanel.layout(true, true);
    }

  }

  /**
   * Has three outcomes. With no row, it shows an empty plan with a warning and hides the diagram.
   * A row with non-empty execStats gets a planner document and the time it ran. Any other row
   * shows a plan marked unavailableQueryPlan with a warning.
   */
  private void updateExplainPlan(DocumentField2 field) {
    if (!SwtUtils.isWidgetDisposedOrNull(this.explainTab) && null != this.connectionHolder.getActiveConnection()) {
      if (null == field) {
        this.explainTab.showResult(ExplainDocument.parseWith(new Document(), new Document()));
        this.explainTab.showInfo("No data available to show the explain plan.", NotificationLevel.WARNING.getBackgroundColor());
        this.explainTab.hideDiagramHost();
      } else if (null != field.getChild("execStats") && field.getChild("execStats").hasChildren()) {
        ExplainDocument explainResult = ExplainDocument.parseWith(QueryProfilerHelper.buildQueryPlannerDocument(this.database, field), new Document());
        this.explainTab.showResult(explainResult);
        // The ts value is formatted with DateValue's shared date format.
        String formattedTimestamp = DateValue.dateFormat.format(field.getChild("ts").getValue());
        this.explainTab.showInfo("Query plan and execution statistics when the query ran at " + formattedTimestamp, NotificationLevel.INFO.getBackgroundColor());
      } else {
        ExplainDocument explainResult = ExplainDocument.parseWith((new Document()).append("unavailableQueryPlan", true), new Document());
        this.explainTab.showResult(explainResult);
        this.explainTab.showInfo("The query plan is not available for this query.", NotificationLevel.WARNING.getBackgroundColor());
      }

    }
  }

  /**
   * Reloads both tables and shows the content pane, which also rebuilds the columns. It then
   * disables the toggle and lets updateToggleState re-enable it for full or command permission.
   */
  private void reloadDocuments() {
    this.groupByTable.reload();
    this.resultsTable.reload();
    this.showContent();
    this.profilerToggle.setEnabled(false);
    this.updateToggleState();
  }

  /**
   * Each widget is checked for disposal first. Enabling asks each table to update its buttons,
   * while disabling turns the table controls off.
   */
  final void setControlsEnabled(boolean enabled) {
    if (!SwtUtils.isWidgetDisposedOrNull(this.exactQueryButton)) {
      this.exactQueryButton.setEnabled(enabled);
    }

    if (!SwtUtils.isWidgetDisposedOrNull(this.queryShapeButton)) {
      this.queryShapeButton.setEnabled(enabled);
    }

    if (!SwtUtils.isWidgetDisposedOrNull(this.collectionCombo)) {
      this.collectionCombo.setEnabled(enabled);
    }

    if (!SwtUtils.isWidgetDisposedOrNull(this.durationCombo)) {
      this.durationCombo.setEnabled(enabled);
    }

    if (null != this.groupByTable && enabled) {
      this.groupByTable.updateButtons();
    } else if (null != this.groupByTable) {
      this.groupByTable.disableControls();
    }

    if (null != this.resultsTable && enabled) {
      this.resultsTable.updateButtons();
    } else if (null != this.resultsTable) {
      this.resultsTable.disableControls();
    }

  }

  /**
   * Stops the spinner, brings the content pane to the top, and rebuilds the table columns for the
   * current grouping mode.
   */
  private void showContent() {
    this.spinner.stop();
    this.stackLayout.topControl = this.contentComposite;
    this.stackComposite.layout();
    this.refreshColumns();
  }

  /**
   * Restarts the spinner and puts the loading pane back on top, where setStatusText can write
   * again.
   */
  private void showLoading() {
    this.spinner.startAnimation();
    this.stackLayout.topControl = this.loadingComposite;
    this.stackComposite.layout();
  }

  /**
   * Returns the namespace filter for the selected combo entry (an empty name when nothing is
   * selected) and the duration filter, each only when it was built.
   */
  private List buildGroupFilters() {
    List filters = new ArrayList();
    String collection = "";
    if (!SwtUtils.isWidgetDisposedOrNull(this.collectionCombo)) {
      if (this.collectionCombo.getSelectionIndex() >= 0) {
        collection = this.collectionCombo.getItem(this.collectionCombo.getSelectionIndex());
      }
    }

    Document nsMatch = QueryProfilerHelper.buildNamespaceMatch(this.collectionNames, this.database, collection);
    if (null != nsMatch) {
      filters.add(nsMatch);
    }

    // Storing the stage lets later results queries reuse it. A null stage clears it, so
    // runResultsQuery reads the combo again.
    this.durationMatch = QueryProfilerHelper.buildDurationMatch(this.durationCombo.getText());
    if (null != this.durationMatch) {
      filters.add(this.durationMatch);
    }

    return filters;
  }

  /**
   * Delegates to syncSelection.
   */
  private void refresh() {
    this.syncSelection();
  }

  /**
   * Schema scan results are ignored by this view.
   */
  @Override
  public void schemaScanDone(DocumentField2 documentField2, boolean b) {
  }

  /**
   * Acts only after initialization: it refreshes the export view and selects the tree node for the
   * opening connection's id and the database. With no connection the node id is null.
   */
  public void syncSelection() {
    if (this.isInitialized()) {
      ExportPageSupport.super.refreshView();
      AppWindow.getInstance().selectChildNode(null == this.getConnection() ? null : this.getConnection().getId(), this.database);
    }
  }

  @Override
  public String getDatabaseName() {
    return this.database;
  }

  /**
   * Returns the connection the tab was opened with, not the active one. It is null while no holder
   * exists, as after the bare constructor.
   */
  @Override
  public Connection3 getConnection() {
    return this.connectionHolder == null ? null : this.connectionHolder.getConnection();
  }

  /**
   * Writes the keys the restoring constructor reads: database, isGroupByQueryHash and the two
   * combo indices. A combo with no selection stores -1, which select ignores on restore.
   */
  @Override
  public AppState captureState() {
    QueryProfilerTab state = new QueryProfilerTab();
    this.addConnectionInfo(state);
    state.put2("database", this.database);
    state.put2("isGroupByQueryHash", this.groupByQueryHash);
    state.put2("resultsForCombo", this.durationCombo.getSelectionIndex());
    state.put2("collectionCombo", this.collectionCombo.getSelectionIndex());
    this.saveDatabaseState(state);
    return state;
  }

  /**
   * Stores the opening connection's id and server version string, so the holder needs a connection
   * at this point.
   */
  protected void saveState(AppState state) {
    Connection3 connection = this.connectionHolder.getConnection();
    state.put2("connectionId", connection.getId().toString());
    state.put2("serverVersion", connection.getServerVersion().getVersionString());
  }

  /**
   * Lets the state object read what it needs from the database panel.
   */
  private void saveDatabaseState(QueryProfilerTab state) {
    state.accept(this.databasePanel);
  }
}
