/*
 * Shows live server status metrics as a grid of JavaFX charts inside an SWT tab, using an
 * FXCanvas. Above the charts sits a toolbar row with the connection info bar, a pause toggle, an
 * update frequency combo and a chart selection link. restartPolling records the period, resets
 * each ChartDescriptor's sample interval and reschedules a daemon Timer that runs a PollTask.
 * applyServerStatus feeds each status document into every descriptor, and pushDataToCharts copies
 * the newest points of each visible series into the chart widgets on the UI thread. buildCharts
 * rebuilds the whole scene from chartDefinitions filtered by selectedCharts, and layoutCharts
 * places 1 to 9 charts on a six-column grid.
 */
package app.eldanex.gui.stats;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mongodb.MongoException;
import com.mongodb.MongoTimeoutException;

import java.net.ConnectException;
import java.text.DateFormat;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.NestedMap;
import app.utils.connman.Connection3;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.popup.ValueAxis;
import t3.utils.gui.popup.ChartDataFactory;
import t3.utils.gui.charts.xy.ChartBuilder;
import javafx.embed.swt.FXCanvas;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;

public final class ServerStatusChartsTab extends AbstractTab {

    /**
     * Combo items in display order. Every label must also be a key of intervalMillis; otherwise
     * choosing it neither restarts polling nor saves settings.
     */
    private static final String[] intervalLabels = {"1 sec", "2 sec", "5 sec", "10 sec", "30 sec", "1 min", "2 min", "5 min", "10 min"};
    /**
     * Period in milliseconds for each label. The builder keeps insertion order, so iterating this
     * map gives ascending values, which restoreSettings relies on to round a stored period up to
     * the next offered interval.
     */
    private static final Map<String,Integer> intervalMillis = ImmutableMap.<String,Integer>builder().put("1 sec",1000).put("2 sec",2000).put("5 sec",5000).put("10 sec",10000).put("30 sec",30000).put("1 min",60000).put("2 min",120000).put("5 min",300000).put("10 min",600000).build();
    /**
     * Set once the first MongoException has been sent to telemetry, so later failures are not
     * reported again.
     */
    private boolean errorLogged = false;
    boolean visible = false;
    /**
     * One popup menu shared by all charts; its items are disposed and recreated each time a
     * chart's legend menu opens.
     */
    private final Menu legendMenu;

    private DatabaseInfoBar connectionView;

    /**
     * Shut down on dispose, and also when an unauthorized error is first shown.
     */
    final ExecutorService pollExecutor = Executors.newSingleThreadExecutor();
    /**
     * Daemon timer that drives PollTask. It is replaced on each restartPolling because a cancelled
     * java.util.Timer cannot accept new tasks.
     */
    private Timer timer = new Timer(true);

    /**
     * Nine descriptors whose id equals their list position, which is what the 0 to size-1 range
     * filters on selection ids rely on.
     */
    final List<ChartDescriptor> chartDefinitions;
    /**
     * Chart widget per chart id for the scene currently built; buildCharts clears and refills it,
     * and pushDataToCharts and updatePauseButton read it.
     */
    private final Map<Integer,ValueAxis> chartWidgets = new HashMap<>();

    /**
     * Ids of the charts to show. The display order comes from chartDefinitions, not from this
     * set's iteration order.
     */
    Set<Integer> selectedCharts = new LinkedHashSet<>();

    private final FXCanvas popupShell;

    private Button pauseButton;
    private Composite controlsComposite;

    /**
     * Mirrored to every chart widget and saved into state under "pause".
     */
    final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Current polling period; every call to restartPolling here passes MILLISECONDS, so it holds
     * milliseconds.
     */
    private int timePeriod;
    private Combo frequencyCombo;

    /**
     * Keys of errors whose dialog is queued or showing. A key is added before the dialog is
     * scheduled and removed after showError returns, so repeats of the same kind are dropped in
     * the meantime.
     */
    private Set<String> reportedErrors = new HashSet<>();
    /**
     * Unlike the next two keys, this one is matched against the exception message text rather than
     * the exception type.
     */
    private static final String UNAUTHORIZED_ERROR = "Unauthorized";
    private static final String CONNECT_EXCEPTION_ERROR = "ConnectException";
    private static final String TIMEOUT_ERROR = "MongoTimeoutException";

    /**
     * Builds the tab with a live connection, so the constructor restores saved settings and starts
     * polling; the tab is then activated.
     */
    public static ServerStatusChartsTab create (
            final Composite parent,
            final Connection3 connection) {
        final ServerStatusChartsTab tab = new ServerStatusChartsTab(
                parent,
                connection);
        tab.activate();
        return tab;
    }

    private static final String TAB_ID = "ServerStatusChartsTab";

    private ServerStatusChartsTab (
            final Composite tabParent,
            final Connection3 connection) {
        super(tabParent,SWT.NONE,connection);

        this.legendMenu = new Menu(getShell());

        setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0,0).build());
        setLayoutData(LayoutDataBuilder.create().grab(true,true).build());

        // Must run before restoreSettings, which sets the text of the combo created here.
        buildControls(this);

        // Hosts the JavaFX chart scene and takes the space left below the controls row.
        popupShell = new FXCanvas(this,SWT.NONE);
        popupShell.setLayoutData(LayoutDataBuilder.create().grab(true,true).build());

        // definition of charts

        chartDefinitions = Lists.newArrayList(
                new ChartDescriptor(0,"Operation Counts", "The number of database operations by type during the update period.", Lists.newArrayList(
                        new ChartOption("Query", "opcounters.query", true),
                        new ChartOption("Getmore", "opcounters.getmore", true),
                        new ChartOption("Insert", "opcounters.insert", true),
                        new ChartOption("Update", "opcounters.update", true),
                        new ChartOption("Delete", "opcounters.delete", true)
                )),

                new ChartDescriptor(1,"Active Clients", "The number of the active client connections performing read and write operations.", Lists.newArrayList(
                        new ChartOption("Readers", "globalLock.activeClients.readers", false),
                        new ChartOption("Writers", "globalLock.activeClients.writers", false)
                )),

                new ChartDescriptor(2,"Current Queue", "The number of operations that are currently queued and waiting for the read or write lock.", Lists.newArrayList(
                        new ChartOption("Readers", "globalLock.currentQueue.readers", false),
                        new ChartOption("Writers", "globalLock.currentQueue.writers", false)
                )),

                new ChartDescriptor(3,"Current Connections", "The number of incoming connections from clients to the database server.", Lists.newArrayList(
                        new ChartOption("In use", "connections.current", false),
                        new ChartOption("Available", "connections.available", false),
                        new ChartOption("Created", "connections.totalCreated", true)
                )),

                new ChartDescriptor(4,"Current Network Requests", "The number of distinct requests that the server has received during the update period.", Lists.newArrayList(
                        new ChartOption("Number of requests", "network.numRequests", true)
                )),

                new ChartDescriptor(5,"Current Network Traffic", "The number of bytes that reflects the amount of network traffic received by and sent from this database during the update period.", Lists.newArrayList(
                        new ChartOption("Bytes in", "network.bytesIn", true),
                        new ChartOption("Bytes out", "network.bytesOut", true)
                ), n -> TextUtils2.formatBytes(n), n -> TextUtils2.formatBytesWithCount(n)),

                new ChartDescriptor(6,"Total Connections Created", "Count of all incoming connections created to the server. This number includes connections that have since closed.", Lists.newArrayList(
                        new ChartOption("Total created", "connections.totalCreated", false)
                )),

                new ChartDescriptor(7,"Total Network Requests", "The total number of distinct requests that the server has received.", Lists.newArrayList(
                        new ChartOption("Number of requests", "network.numRequests", false)
                )),

                new ChartDescriptor(8,"Total Network Traffic", "The total number of bytes that reflects the amount of network traffic received by and sent from this database.", Lists.newArrayList(
                        new ChartOption("Bytes in", "network.bytesIn", false),
                        new ChartOption("Bytes out", "network.bytesOut", false)
                ), n -> TextUtils2.formatBytes(n), n -> TextUtils2.formatBytesWithCount(n))

        );

        // Starts with every chart selected in declaration order; restoreSettings replaces this
        // selection when a connection is given.
        this.selectedCharts.addAll(chartDefinitions.stream().map(c -> c.id).collect(Collectors.toList()));

        // Stops polling when the tab is disposed: the timer is cancelled and the executor is
        // interrupted with shutdownNow.
        addDisposeListener(e -> {
            if (timer != null) {
                timer.cancel();
            }
            pollExecutor.shutdownNow();
        });

        // Only the public path has a connection here. The state-based constructor passes null and
        // starts polling later, once withConnection supplies one.
        if (connection != null) {
            restoreSettings();
            restartPolling(timePeriod, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Recreates a tab from saved ActionPanel state. Pause, period, selection and series visibility
     * come from that state instead of AppProperties.
     */
    ServerStatusChartsTab (
            final ActionPanel state,
            final KeyValues attributes)
    {
        this((Composite)attributes.get("parent"),null);
        captureControls();
        // Runs before restoreFieldState and before polling restarts, so the restored period and
        // selection are in place when the charts are built.
        restorePollingState(state);
        restoreFieldState(state);

        withConnection(state, (Consumer<Connection3>) (connection) -> {
            // Points the info bar at the supplied connection, then starts polling with the period
            // read from state.
            connectionView.updateConnection(connection);
            restartPolling(timePeriod, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Reads the persisted selection and period. For example, stored ids {2, 12, 4} keep only 2 and
     * 4, because valid ids run from 0 to 8; an empty result falls back to all nine charts.
     */
    private void restoreSettings() {
        this.selectedCharts.clear();
        this.selectedCharts.addAll(((java.util.Collection<Integer>) AppProperties.getInstance().getServerStatusSelectedCharts()).stream().filter(c -> c >= 0 && c < chartDefinitions.size()).collect(Collectors.toSet()));
        if (this.selectedCharts.isEmpty()) {
            this.selectedCharts.addAll(IntStream.range(0,chartDefinitions.size()).boxed().collect(Collectors.toList()));
        }
        this.timePeriod = AppProperties.getInstance().getServerStatusPeriodMillis();
        // Zero means no stored period, so it defaults to 2000 ms, matching the combo's initial "2
        // sec".
        if (timePeriod == 0) {
            timePeriod = 2000;
        }

        // Rounds the period up to the first offered interval: a stored 3000 ms becomes 5000 and
        // the combo shows "5 sec". A period above 600000 matches nothing, so it is kept and the
        // combo text is left unchanged.
        for (Map.Entry<String,Integer> entry: intervalMillis.entrySet()) {
            if (entry.getValue() >= this.timePeriod) {
                this.timePeriod = entry.getValue();
                this.frequencyCombo.setText(entry.getKey());
                break;
            }
        }
    }

    /**
     * Persists the period and chart selection that restoreSettings reads back when a tab opens
     * with a connection.
     */
    final void saveSettings() {
        AppProperties.getInstance().setServerStatus(this.timePeriod,selectedCharts);
        AppProperties.getInstance().saveProperties();
    }

    /**
     * Lays out a two-column row: the database info bar on the left and a right-aligned toolbar.
     * The toolbar's six columns hold, in order, the pause button, a spacer, the frequency label,
     * the combo, a spacer and the chart selector link.
     */
    private void buildControls(final Composite tabParent) {
        this.controlsComposite = new Composite(tabParent,SWT.NONE);
        this.controlsComposite.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0,-1).spacing(0,0).build());
        this.controlsComposite.setLayoutData(LayoutDataBuilder.create().grab(true,false).build());

        this.connectionView = DatabaseInfoBar.create(controlsComposite,getConnection(),getDatabaseName(),getCollectionName(),NodeKind.COLLECTION, Optional.empty());
        // The default connection is set only when one exists; the state-based constructor updates
        // the info bar later through withConnection.
        if (getConnection() != null) {
            this.connectionView.setConnectionDefault(getConnection());
        }

        final Composite toolbarComposite = new Composite(this.controlsComposite,SWT.NONE);
        toolbarComposite.setLayout(GridLayoutBuilder.create().columns(6).spacing(2,0).marginSize(5,0).build());
        toolbarComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(true,false).build());

        this.pauseButton = new Button(toolbarComposite,SWT.NONE);
        this.pauseButton.setText("Pause Charts");
        this.pauseButton.addSelectionListener(new ToggleSelectionListener(this));

        // An empty label with an 8-pixel width hint serves as a spacer between toolbar groups.
        new Label(toolbarComposite,SWT.NONE).setLayoutData(LayoutDataBuilder.create().hint(8,-1).build());
        final Label updateFrequencyLabel = new Label(toolbarComposite,SWT.NONE);
        updateFrequencyLabel.setLayoutData(LayoutDataBuilder.create().indent(0, Platform2.isMac() ? 6 : 5).build());
        updateFrequencyLabel.setText("Update frequency:");

        this.frequencyCombo = (Combo) WidgetFactory2.comboFactory.createWidget(toolbarComposite);
        this.frequencyCombo.setLayoutData(LayoutDataBuilder.createDefault().build());
        this.frequencyCombo.setItems(intervalLabels);
        this.frequencyCombo.setText(intervalLabels[1]);
        // Restarts polling and persists settings only when there is a connection and the text is a
        // label found in intervalMillis; saveOwnState runs on every edit.
        this.frequencyCombo.addModifyListener(e -> {
            final String value = this.frequencyCombo.getText();

            if (getConnection() != null && intervalMillis.containsKey(value)) {

                // save settings

                restartPolling(intervalMillis.get(value), TimeUnit.MILLISECONDS);
                saveSettings();
            }
            saveOwnState();
        });
        bindControl(this.frequencyCombo,"updateFrequency");

        new Label(toolbarComposite,SWT.NONE).setLayoutData(LayoutDataBuilder.create().hint(8,-1).build());
        final Link openSelectorLink = new Link(toolbarComposite,SWT.NONE);
        openSelectorLink.setLayoutData(LayoutDataBuilder.create().indent(0, Platform2.isMac() ? 6 : 5).build());
        openSelectorLink.setText("<a>Select Charts</a>");
        openSelectorLink.addSelectionListener(new RefreshSelectionListener(this));
    }

    /**
     * Keeps the button caption in step with paused, and relays out the controls because the two
     * captions differ in width. The flag is then passed to every built chart.
     */
    final void updatePauseButton() {
        if (!this.paused.get()) {
            this.pauseButton.setText("Pause Charts");
        } else {
            this.pauseButton.setText("Resume Charts");
        }
        controlsComposite.layout(true,true);
        chartWidgets.values().forEach(w -> w.setPaused(this.paused.get()));
    }

    /**
     * Rebuilds the chart scene only when the dialog closes with OK; cancelling keeps the current
     * charts.
     */
    final void openChartSelector() {
        final Dialog dialog = createSelectorDialog();
        if (dialog.open() == Dialog.OK) {
            buildCharts();
        }
    }

    /**
     * Places the grid's children using a table keyed by chart count. With six equal columns of
     * 100/6, about 16.7% each, a chart can span 6 columns (full width), 3 (half) or 2 (a third).
     */
    private void layoutCharts(final GridPane gridPane) {
        for (int i=0; i<6; i++) {
            gridPane.addColumn(i);
        }

        // One constraint object is added for all six columns, so they share the same percent
        // width.
        final ColumnConstraints column = new ColumnConstraints();
        column.setPercentWidth(100.0 / 6.0);
        for (int i=0; i<6; i++) {
            gridPane.getColumnConstraints().add(column);
        }

        // per chart count: column, row and column span of each chart
        final List<Integer> layoutSpec = ImmutableMap.<Integer,List<Integer>>builder().
                put(1, Lists.newArrayList(0,0,6)).

                put(2, Lists.newArrayList(0,0,6,  0,1,6)).

                put(3, Lists.newArrayList(0,0,6,  0,1,3, 3,1,3)).

                put(4, Lists.newArrayList(0,0,3, 3,0,3,  0,1,3, 3,1,3)).

                put(5, Lists.newArrayList(0,0,6,  0,1,3, 3,1,3,  0,2,3, 3,2,3)).

                put(6, Lists.newArrayList(0,0,3, 3,0,3,  0,1,3, 3,1,3,  0,2,3, 3,2,3)).

                put(7, Lists.newArrayList(0,0,3, 3,0,3,  0,1,3, 3,1,3,  0,2,2, 2,2,2, 4,2,2)).

                put(8, Lists.newArrayList(0,0,3, 3,0,3,  0,1,2, 2,1,2,  4,1,2, 0,2,2, 2,2,2, 4,2,2)).

                put(9, Lists.newArrayList(0,0,2, 2,0,2,  4,0,2, 0,1,2, 2,1,2, 4,1,2,  0,2,2, 2,2,2, 4,2,2)).

                build().get(gridPane.getChildren().size());

        // Reads the triple for child i at offsets 3i, 3i+1 and 3i+2. With five charts, child 0
        // gets column 0, row 0, span 6, and child 3 gets column 0, row 2, span 3. With no children
        // the lookup yields null, but the loop body never runs.
        for (int i = 0; i < gridPane.getChildren().size(); i++) {
            final Node child = gridPane.getChildren().get(i);
            final int row = layoutSpec.get(i * 3 + 1);
            GridPane.setColumnIndex(child, layoutSpec.get(i * 3));
            GridPane.setRowIndex(child, row);
            GridPane.setColumnSpan(child, layoutSpec.get(i * 3 + 2));
            // Adds row constraints until one exists for this row, so the grid gets as many rows as
            // the highest row used plus one.
            while (gridPane.getRowConstraints().size() <= row) {
                gridPane.getRowConstraints().add(new RowConstraints());
            }
        }
    }

    /**
     * Replaces the whole JavaFX scene with a themed VBox holding a GridPane, one chart per
     * selected descriptor, then lays them out and pushes the current data. Earlier widgets are
     * dropped, so chartWidgets holds only the charts of this scene.
     */
    final void buildCharts() {
        this.chartWidgets.clear();

        final VBox vbox = new VBox();
        final Color backgroundColor;
        if (ThemeSettings.instance.isDarkTheme()) {
            backgroundColor = Theme.aliasColor("secondary-background");
        } else {
            backgroundColor = ColorUtil.rgb(255, 255, 255);
        }
        // SWT colour channels run from 0 to 255 and JavaFX's from 0 to 1, hence the division; a
        // channel of 255 becomes 1.0.
        vbox.setBackground(new Background(new BackgroundFill(javafx.scene.paint.Color.color(backgroundColor.getRed() / 255.0, backgroundColor.getGreen() / 255.0, backgroundColor.getBlue() / 255.0), CornerRadii.EMPTY, Insets.EMPTY)));
        vbox.setFillWidth(true);
        vbox.setAlignment(Pos.TOP_CENTER);

        this.popupShell.setScene(new Scene(vbox));

        final GridPane gridPane = new GridPane();
        vbox.getChildren().add(gridPane);

        // Rebuilds the shared legend menu for one chart: old items are disposed, a disabled header
        // is added, then one check item per series showing its current visibility.
        final Consumer<ChartDescriptor> openLegendMenu = (definition) -> {
            final MenuItem[] items = legendMenu.getItems();
            for (MenuItem item : items) {
                item.dispose();
            }

            final MenuItem label = new MenuItem(legendMenu, SWT.CASCADE);
            label.setText("Visible Graph Lines:");
            label.setEnabled(false);

            for (ChartOption option: definition.series) {
                final MenuItem menuItem = new MenuItem(legendMenu,SWT.CHECK);
                menuItem.setText(option.name);
                menuItem.setSelection(option.visible);
                menuItem.addSelectionListener(new ChartMenuItemListener(this, option, menuItem));
            }

            legendMenu.setVisible(true);
        };

        // Charts are created in chartDefinitions order, which fixes their grid position.
        this.chartDefinitions.stream().filter(c -> selectedCharts.contains(c.id)).forEach(c -> {
            final ValueAxis xyChart = new ChartBuilder().
                    animated(false).
                    tooltipFormatter((point, legend, fieldName) -> {
                        // The point key counts seconds from the descriptor's startTime, so a key
                        // of 30 shows the time 30 seconds after that start.
                        final Date timestamp = Date.from(c.startTime.plus((Long)point.getKey(), ChronoUnit.SECONDS));
                        final ChartOption field = (ChartOption) point.getTag();
                        return "[" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.ENGLISH).format(timestamp) + "] " + field.name + ": " + c.labelFormatter.apply(point.getWeight());
                    }).axisFormatter(p -> c.valueFormatter.apply(p)).title(c.title).padding(new Insets(SwtUtils.scaleY(20),0,0,0)).legendVisible(true).paused(this.paused.get()).legendSide(Side.BOTTOM).autoRanging(true).
                    build(evt -> {
                        // A primary click reported through the builder's callback and a secondary
                        // click on the chart node both open the same legend menu.
                        if (evt.getButton() == MouseButton.PRIMARY) {
                            openLegendMenu.accept(c);
                        }
                    });

            gridPane.getChildren().add(xyChart.getNode());
            xyChart.getNode().setBackground(new Background(new BackgroundFill(javafx.scene.paint.Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));

            xyChart.getNode().setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.SECONDARY) {
                    openLegendMenu.accept(c);
                }
            });

            // Caps stored widgets at nine, the largest chart count the layout table covers.
            if (chartWidgets.size() < 9) {
                chartWidgets.put(c.id, xyChart);
            }
        });

        // Layout must run after all charts are added, because the table entry is chosen by the
        // child count.
        layoutCharts(gridPane);
        pushDataToCharts();
    }

    private Dialog createSelectorDialog()
    {
        return new ChartSelectionDialog(this,getShell());
    }

    /**
     * Resets the sampling clock and every descriptor's interval, then swaps in a new timer that
     * runs PollTask with no initial delay. Finally it clears and rebuilds the charts.
     */
    private void restartPolling(
            int _timePeriod,
            final TimeUnit timeUnit) {

        this.timePeriod = _timePeriod;

        final AtomicLong startTime = new AtomicLong(System.nanoTime());

        this.chartDefinitions.forEach(c -> c.setSampleInterval(_timePeriod,timeUnit));

        this.timer.cancel();
        this.timer = new Timer(true);

        // Timer.schedule with a period runs with fixed delay. The period is converted to
        // milliseconds, so 2 SECONDS becomes 2000; Timer rejects a period of zero or less.
        this.timer.schedule(new PollTask(this, startTime, _timePeriod, timeUnit), 0L, TimeUnit.MILLISECONDS.convert(_timePeriod, timeUnit));

        refreshCharts();
    }

    /**
     * Drops the collected samples of every descriptor, not only the selected ones, before
     * rebuilding the scene.
     */
    final void refreshCharts() {
        this.chartDefinitions.forEach(c -> c.clear());
        buildCharts();
    }

    final void applyServerStatus(
            final org.bson.Document document) {

        // Every descriptor samples the document, including unselected ones. A chart chosen later
        // through the selector, which rebuilds without clearing, therefore already has history.
        this.chartDefinitions.forEach(c -> c.addSample(document));
        pushDataToCharts();
    }

    /**
     * Posts the chart update to the SWT UI thread. The disposed check is repeated inside because
     * the tab can be disposed between posting and running.
     */
    private void pushDataToCharts() {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                // during dispose
                return;
            }

            // The success callback does nothing here; failures go to handleError unless the
            // display is already disposed.
            getConnection().getFetcher().fetchServerStatus(
                    getConnection(),
                    r -> {

                    },
                    error -> {
                        if (getDisplay().isDisposed()) {
                            // during dispose
                            return;
                        }
                        handleError((Throwable) error);
                    });

            this.chartDefinitions.stream().filter(c -> selectedCharts.contains(c.id)).forEach(c -> {

                final List dataSets = new ArrayList<>();
                final ValueAxis xyChart = this.chartWidgets.get(c.id);
                // Points shown per series depend on chart width. If scaleX(20) returns 20, an
                // 800-pixel node gives max(100, 800) / 20 = 40, and any node narrower than 100,
                // including width 0 before layout, gives 100 / 20 = 5.
                final int maxSize = Math.max(100, (int) xyChart.getNode().getWidth()) / SwtUtils.scaleX(20);

                for (int i = 0; i < c.series.size(); i++) {
                    final ChartOption field = c.series.get(i);
                    if (field.visible) {

                        // Takes the newest maxSize points, or all of them when there are fewer,
                        // and names the data set after the series.
                        final Object dataSet = ChartDataFactory.of(
                                        field.points.subList(
                                                Math.max(0, field.points.size() - maxSize),
                                                field.points.size()
                                        )
                                ).
                                setName(field.name);

                        dataSets.add(dataSet);
                    }
                }

                // Hidden series are left out of the list, so they disappear from the chart.
                xyChart.setData(dataSets);
            });
        });
    }

    /**
     * Sorts failures into unauthorized (by message text), lost connection, timeout, and others
     * keyed by message. At most one dialog per key is pending at a time.
     */
    final void handleError (final Throwable ex) {
        if (ex.getMessage().contains(UNAUTHORIZED_ERROR)) {
            logError(ex);

            if (!reportedErrors.contains(UNAUTHORIZED_ERROR)) {
                reportedErrors.add(UNAUTHORIZED_ERROR);
                getDisplay().asyncExec(() -> {
                    // Only in the unauthorized case is pollExecutor shut down before the dialog is
                    // shown.
                    pollExecutor.shutdown();
                    MessageDialogs.showError(getShell(), "Insufficient permissions on $admin database", "Currently authenticated user cannot execute commands on admin database. Please ensure you have read privileges to be able to see charts.", ex);
                    reportedErrors.remove(UNAUTHORIZED_ERROR);
                });
            }
        } else if (ex instanceof ConnectException) {
            if (!reportedErrors.contains(CONNECT_EXCEPTION_ERROR)) {
                reportedErrors.add(CONNECT_EXCEPTION_ERROR);
                getDisplay().asyncExec(() -> {
                    MessageDialogs.showError(getShell(), "Could not display server status charts, because the connection is lost.", ex);
                    reportedErrors.remove(CONNECT_EXCEPTION_ERROR);
                });
            }
        } else if (ex instanceof MongoTimeoutException) {
            if (!reportedErrors.contains(TIMEOUT_ERROR)) {
                reportedErrors.add(TIMEOUT_ERROR);
                getDisplay().asyncExec(() -> {
                    MessageDialogs.showError(getShell(), "Could not display server status charts, because the request timed out.", ex);
                    reportedErrors.remove(TIMEOUT_ERROR);
                });
            }
        } else {
            // Other failures are deduplicated by message text, so two failures with different
            // messages each get their own dialog.
            if (!reportedErrors.contains(ex.getMessage())) {
                reportedErrors.add(ex.getMessage());
                logError(ex);
                getDisplay().asyncExec(() -> {
                    MessageDialogs.showError(getShell(), "Could not display server status charts.", ex);
                    reportedErrors.remove(ex.getMessage());
                });
            }
        }
    }

    /**
     * Sends only the first MongoException to telemetry. Other exception types leave the flag
     * clear, so a later MongoException is still sent.
     */
    private void logError(final Throwable ex) {
        if (!errorLogged) {
            if (ex instanceof MongoException) {
                final MongoException me = (MongoException) ex;
                TelemetryLogger.INSTANCE.logFailedReadingServerStatusCharts(me);
                errorLogged = true;
            }
        }
    }

    /**
     * Collects state in order: connection info, child controls, info bar, polling settings, then
     * per-series visibility; captureState returns the result.
     */
    public final ActionPanel getState() {
        final ActionPanel state = new ActionPanel();
        addConnectionInfo(state);
        saveChildren(state);
        saveConnectionState(state);
        savePollingState(state);
        saveFieldState(state);
        return state;
    }

    private void saveConnectionState(final ActionPanel state) {
        state.accept(this.connectionView);
    }

    private void savePollingState(final ActionPanel state) {
        // These three keys are read back by restorePollingState.
        state.put2("pause",this.paused.get());
        state.put2("timePeriod",this.timePeriod);
        state.put2("selectedCharts",this.selectedCharts);
    }

    private void saveFieldState(final ActionPanel state) {
        // remember field state
        final NestedMap fields = new NestedMap();
        for (ChartDescriptor chart: this.chartDefinitions) {
            for (ChartOption field: chart.series) {
                // Each key combines chart id and series field, for example "5.network.bytesIn".
                // The same field appears in several charts, such as 5 and 8, and each keeps its
                // own visibility.
                fields.set(chart.id + "." + field.key, field.visible);
            }
        }
        state.put2("fields",fields.getMap());
    }

    private void restoreFieldState(final ActionPanel state) {
        final Object value = state.get("fields");
        if (value != null) {
            // Series with no stored entry keep the visibility they were defined with.
            final NestedMap fields = new NestedMap((Map)value);
            for (ChartDescriptor chart: this.chartDefinitions) {
                for (ChartOption field: chart.series) {
                    final Boolean selected = (Boolean)fields.get(chart.id + "." + field.key);
                    if (selected != null) {
                        field.visible = selected;
                    }
                }
            }
        }
    }

    /**
     * Expects the three keys written by savePollingState, and drops ids outside 0 to 8. It does
     * not restart polling; the constructor does that once a connection arrives.
     */
    private void restorePollingState(final ActionPanel state) {
        this.paused.set((Boolean)state.get("pause"));
        updatePauseButton();
        this.selectedCharts = ((Set<Integer>)state.get("selectedCharts")).stream().filter(c -> c >= 0 && c < chartDefinitions.size()).collect(Collectors.toSet());
        this.timePeriod = (Integer)state.get("timePeriod");
    }

    @Override
    public AppState captureState () {
        return getState();
    }

}
