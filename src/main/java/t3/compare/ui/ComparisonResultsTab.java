/*
 * Shows one collection comparison as a tab. A stacked area first shows a "Working" progress panel
 * while a DiffEngine runs on the task executor. It then swaps to a results folder holding an
 * Overview property table, a differences view and a multiple-matches view. A tab built through
 * create() starts the run at once, while the restore constructor rebuilds the config from a saved
 * descriptor and shows a prompt with a "Run comparison again" button instead. populateResults
 * hands the finished CollectionDiff back to the UI thread with asyncExec and fills all three
 * result views from it. saveState writes the config name, config map and connection ids, which
 * restoreConfig and loadConnection read back.
 */
package t3.compare.ui;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.pmw.tinylog.Logger;

import app.diff.DiffEngine;
import app.diff.DocumentComparator;
import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMapping;
import app.compare.model.CollectionDiff;
import app.compare.treeview.KeyValueRow;
import app.compare.ui.ComparePanel;
import app.compare.ui.SyncViewContainer;
import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import app.utils.docsview.QueryKind;
import app.utils.gui.InnerTabNavigation;
import app.utils.gui.TabKind;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

public final class ComparisonResultsTab extends BaseComposite implements InnerTabNavigation {

	/**
	 * Supplies the executor that createResultTabs uses to run the comparison off the UI thread.
	 */
	private final BaseCompareTask appContext;
	/**
	 * Decides which view fills contentComposite: the restore prompt, workingTabFolder (progress)
	 * or resultsTabFolder. The dispose listener reads it to tell whether a run may still be
	 * active.
	 */
	private StackLayout stackLayout;
	private TabFolder2 workingTabFolder;
	Button runAgainButton;
	Label statusLabel;
	ProgressBar progressBar;
	Button cancelButton;
	private TabFolder2 resultsTabFolder;
	private Composite propertiesComposite;
	private TableViewer propertiesViewer;
	private Table propertiesTable;
	SyncViewContainer differencesView;
	private ComparePanel multipleMatchesView;
	/**
	 * Assigned on the executor thread once compare() returns; null before that, and in a restored
	 * tab that has not been rerun.
	 */
	private CollectionDiff comparison = null;

	/**
	 * Holds the object returned by copy() on the config passed in, not the caller's instance;
	 * saveState serializes it with toMap().
	 */
	final ComparisonConfig configData;
	private final String configName;
	/**
	 * Set by the creating constructor, or looked up after construction in the restore path, where
	 * either connection may end up null.
	 */
	Connection3 sourceConnection;
	Connection3 targetConnection;
	GridTable sourceCollectionField;
	Label sourceServerLabel;
	Label sourceFilterLabel;
	GridTable targetCollectionField;
	Label targetServerLabel;
	Label targetFilterLabel;
	Label comparingSourceLabel;
	Label comparingTargetLabel;
	Label matchFieldsLabel;
	Label compareFieldsLabel;

	/**
	 * Created anew by each createResultTabs call and null in a restored tab until a rerun builds
	 * it; the dispose listener avoids the null case by checking the stack's top control first.
	 */
	DiffEngine comparisonRunner;
	/**
	 * Tracks where keyboard tab navigation is focused. ResultsTabSelectionListener sets
	 * RESULTS_TAB, and resetFocusArea returns it to TOP_LEVEL_TAB.
	 */
	TabKind currentTab = TabKind.TOP_LEVEL_TAB;
	private Composite contentComposite;
	private static final String TAB_ID = "CompareResultsTab";

	/**
	 * Builds a tab that starts comparing right away, then calls activate() on it before returning
	 * it.
	 */
	public static ComparisonResultsTab create(Composite parent, ComparisonConfig configuration, String configName,
			Connection3 sourceConn, Connection3 targetConn, BaseCompareTask appContext) {
		var tab = new ComparisonResultsTab(parent, configuration, configName, sourceConn, targetConn, appContext);
		tab.activate();
		return tab;
	}

	/**
	 * The call order matters. initLayout creates contentComposite and stackLayout;
	 * createProgressPanel creates the progressBar that createResultTabs later gives a maximum. The
	 * connections must also be assigned before createResultTabs passes them to the views and the
	 * runner.
	 */
	private ComparisonResultsTab(Composite parent, ComparisonConfig data, String configName, Connection3 sourceConn,
			Connection3 targetConn, BaseCompareTask appContext) {
		super(parent, SWT.NONE);
		this.appContext = appContext;
		configData = data.copy();
		this.configName = configName;
		sourceConnection = sourceConn;
		targetConnection = targetConn;
		initLayout();
		createProgressPanel();
		createResultTabs();
	}

	/**
	 * Restore-only constructor: it builds just the prompt, so no runner, progress panel or result
	 * views exist until rebuild() runs. The connections stay null here and are filled in by the
	 * package-visible constructor.
	 */
	private ComparisonResultsTab(Composite parent, ComparisonConfig data, String configName,
			BaseCompareTask appContext) {
		super(parent, SWT.NONE);
		this.appContext = appContext;
		configData = data.copy();
		this.configName = configName;
		initLayout();
		createRestorePrompt();
		saveOwnState();
	}

	/**
	 * The dispose listener cancels the runner only while the progress folder is on top, which is
	 * while a comparison may still be running. Once results or the restore prompt are shown, it
	 * does nothing.
	 */
	private void initLayout() {
        setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 8).build());
		contentComposite = new Composite(this, SWT.NONE);
		var contentLayout = LayoutDataBuilder.createDefault().grab(true, true).build();
		contentComposite.setLayoutData(contentLayout);

		stackLayout = new StackLayout();
		contentComposite.setLayout(stackLayout);
		addDisposeListener(event -> {
			if (stackLayout.topControl != workingTabFolder) {
				return;
			}
			Logger.debug("Cancelling comparison");
			comparisonRunner.cancel();
		});
	}

	/**
	 * The restored connections are looked up after this() has built the prompt. A connection that
	 * can no longer be found leaves the field null and disables the tab. A missing id key is
	 * treated the same way.
	 */
	ComparisonResultsTab(CompareResultsTabDescriptor state, KeyValues initContext) {
		// restoreConfig is static because it runs as an argument to this(...), before the instance
		// exists. The parent widget is read from initContext under the key "parent".
		this((Composite) initContext.get("parent"), restoreConfig(state), (String) state.get("configName"),
				AppWindow.getInstance().getCompareTask());
		runTracked(() -> {
			sourceConnection = loadConnection(state, "sourceConnectionId");
			targetConnection = loadConnection(state, "targetConnectionId");
		});
		layout(true, true);
	}

	/**
	 * Stacks, in order, a grab-all empty label, an info icon, a wrapped centred explanation, the
	 * rerun button and a second grab-all empty label. The two spacers share the leftover height,
	 * which keeps the middle block vertically centred.
	 */
	private void createRestorePrompt() {
		Composite tabContents = new Composite(contentComposite, SWT.NONE);
		tabContents.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		var tabLayout = LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build();
		tabContents.setLayoutData(tabLayout);

		new Label(tabContents, SWT.NONE)
				.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		var infoIcon = new Label(tabContents, SWT.NONE);
		infoIcon.setImage(IconRegistry2.getIcon(GuiIcon.Info));
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(infoIcon);

		var explanationText = new Label(tabContents, SWT.WRAP);
		var explanationLayout = LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build();
		explanationText.setLayoutData(explanationLayout);
		explanationText.setAlignment(SWT.CENTER);
		explanationText.setText(
				"Session restore did not save the results of the current comparison as the original data"
						+ " set may be too large or outdated. You may run this comparison again to display"
						+ " updated results.");
		explanationText.pack();

		runAgainButton = new Button(tabContents, SWT.PUSH);
		runAgainButton.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());
		runAgainButton.setText("Run comparison again");
		runAgainButton.setEnabled(true);
		runAgainButton.addSelectionListener(new ApplySelectionListener(this));
		tabContents.layout();
		// The prompt becomes the stack's top control here. The trailing spacer added afterwards
		// still takes part in its layout.
		stackLayout.topControl = tabContents;
		new Label(tabContents, SWT.NONE).setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	/**
	 * Reruns the comparison in place. It stops silently when the compare-and-sync feature check
	 * fails; otherwise it builds a fresh progress panel and result folder on the same
	 * contentComposite, which submits a new run, and sets stackLayout on it again.
	 */
	final void rebuild() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.COMPARE_AND_SYNC)) {
			return;
		}
		createProgressPanel();
		createResultTabs();
		contentComposite.setLayout(stackLayout);
	}

	/**
	 * Lays out a two-column grid of captions and value widgets for the source and target server,
	 * collection and filter, plus the match and compare fields. Below that it adds a centred
	 * progress area with two comparing labels, the status text, the bar and a Cancel button, and a
	 * final grab-all composite pushes everything up. The value widgets start empty here.
	 */
	private void createProgressPanel() {
		workingTabFolder = new TabFolder2(contentComposite, true);
		var progressTab = new Composite(workingTabFolder, SWT.NONE);
		progressTab.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		var detailComposite = new Composite(progressTab, SWT.NONE);
		detailComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		detailComposite.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).build());
		new Label(detailComposite, SWT.NONE).setText("Source server:");
		sourceServerLabel = new Label(detailComposite, SWT.NONE);
		sourceServerLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Source collection:");
		sourceCollectionField = new GridTable(detailComposite, SWT.NONE);
		sourceCollectionField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Source filter query:");
		sourceFilterLabel = new Label(detailComposite, SWT.NONE);
		sourceFilterLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Target server:");
		targetServerLabel = new Label(detailComposite, SWT.NONE);
		targetServerLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Target collection:");
		targetCollectionField = new GridTable(detailComposite, SWT.NONE);
		targetCollectionField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Target filter query:");
		targetFilterLabel = new Label(detailComposite, SWT.NONE);
		targetFilterLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Match fields:");
		matchFieldsLabel = new Label(detailComposite, SWT.NONE);
		matchFieldsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		new Label(detailComposite, SWT.NONE).setText("Compare fields:");
		compareFieldsLabel = new Label(detailComposite, SWT.NONE);
		compareFieldsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		var progressComposite = new Composite(progressTab, SWT.NONE);
		var composLayout = LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build();
		progressComposite.setLayoutData(composLayout);
		progressComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		comparingSourceLabel = new Label(progressComposite, SWT.NONE);
		var comparingSourceLayout = LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build();
		comparingSourceLabel.setLayoutData(comparingSourceLayout);
		comparingSourceLabel.setAlignment(SWT.CENTER);
		comparingTargetLabel = new Label(progressComposite, SWT.NONE);
		var comparingTargetLayout = LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build();
		comparingTargetLabel.setLayoutData(comparingTargetLayout);
		comparingTargetLabel.setAlignment(SWT.CENTER);
		statusLabel = new Label(progressComposite, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		statusLabel.setText("Comparing collections");
		statusLabel.setAlignment(SWT.CENTER);
		progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL | SWT.SMOOTH);
		progressBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Only the minimum is set here; createResultTabs sets the maximum, so the two methods must
		// run in that order.
		progressBar.setMinimum(0);
		cancelButton = new Button(progressComposite, SWT.PUSH);
		cancelButton.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).alignment(SWT.CENTER, SWT.CENTER).build());
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new CancelSelectionAdapter(this));
		new Composite(progressTab, SWT.NONE).setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		workingTabFolder.addTab("Working", progressTab);
		saveOwnState();
	}

	/**
	 * Builds the result folder with its three tabs, puts the progress folder on top and submits
	 * the comparison to the executor. The submitted task wraps the runner's result in a
	 * CollectionDiff, calls recompute() and passes it to populateResults, which switches the stack
	 * to the results.
	 */
	private void createResultTabs() {
		resultsTabFolder = new TabFolder2(contentComposite, false);
		resultsTabFolder.addTab("Overview", createPropertiesPanel(resultsTabFolder));
		resultsTabFolder.addTab("Differences", createDifferencesPanel(resultsTabFolder));
		resultsTabFolder.addTab("Multiple Matches (n:m)", createMultipleMatchesPanel(resultsTabFolder));
		// On Windows, the three result panels get the system widget background colour explicitly.
		if (Platform2.isWindows()) {
			propertiesComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			multipleMatchesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			differencesView.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		resultsTabFolder.addSelectionListener(new ResultsTabSelectionListener(this));
		resultsTabFolder.layout();

		// The bar spans 0 to 5120 (5 * 1024). Progress is reported through the ProgressReporter
		// registered on the runner below.
		final int maxProgressBar = 5 * 1024;
		progressBar.setMaximum(maxProgressBar);
		comparisonRunner = new DocumentComparator(getShell());
		comparisonRunner.addListener(new ProgressReporter(this));

		stackLayout.topControl = workingTabFolder;
		layout(true, true);

		// This task runs off the UI thread, which is why populateResults defers all widget work
		// with asyncExec. Both connections are read only when the task runs, so they must be
		// non-null by then.
		appContext.getExecutor().execute(() -> {
			var result = comparisonRunner.compare(configData, sourceConnection.getClient(),
					targetConnection.getClient());
			comparison = new CollectionDiff(result);
			comparison.recompute();
			populateResults(comparison);
		});
		statusLabel.setText("Waiting to run...");
		workingTabFolder.setSelection(0);
		saveOwnState();
	}

	/**
	 * Builds the two-column Overview table that populateResults fills with KeyValueRow items.
	 * Weights of 1 and 2 give the columns one third and two thirds of the width, so a 600-pixel
	 * table gets a 200-pixel Property column and a 400-pixel Value column.
	 */
	private Composite createPropertiesPanel(Composite parent) {
		propertiesComposite = new Composite(parent, SWT.NONE);
		propertiesTable = (Table) WidgetFactory2.tableFactory.createWidget(propertiesComposite);
		propertiesTable.addFocusListener(new FocusResultsTabListener(this));
		var propertyColumn = new TableColumn(propertiesTable, SWT.NONE);
		propertyColumn.setText("Property");
		var valueColumn = new TableColumn(propertiesTable, SWT.NONE);
		valueColumn.setText("Value");
		var columnLayout = new TableColumnLayout();
		columnLayout.setColumnData(propertyColumn, new ColumnWeightData(1));
		columnLayout.setColumnData(valueColumn, new ColumnWeightData(2));
		propertiesComposite.setLayout(columnLayout);

		propertiesViewer = new TableViewer(propertiesTable);
		new TableViewerColumn(propertiesViewer, propertyColumn)
				.setLabelProvider(new KeyColumnLabelProvider(this));
		// The value provider is wrapped in DelegatingStyledCellLabelProvider so that styled text,
		// such as the database and collection labels built in populateResults, can be drawn.
		new TableViewerColumn(propertiesViewer, valueColumn)
				.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(this)));

		// ArrayContentProvider lets the plain List built in populateResults serve as the viewer
		// input.
		propertiesViewer.setContentProvider(ArrayContentProvider.getInstance());
		return propertiesComposite;
	}

	/**
	 * The connections are handed to the view before reloadPage(0), which loads its first page
	 * while no results have been set yet.
	 */
	private Composite createDifferencesPanel(Composite parent) {
		differencesView = new ResultsTabPanel(this, parent, QueryKind.DEFAULT, true, true);
		differencesView.setSourceConnection(sourceConnection);
		differencesView.setTargetConnection(targetConnection);
		differencesView.reloadPage(0);
		return differencesView;
	}

	private Composite createMultipleMatchesPanel(Composite parent) {
		multipleMatchesView = new ResultsTabAction(this, sourceConnection, targetConnection, parent, this);
		return multipleMatchesView;
	}

	/**
	 * The differences view is disposed explicitly before the superclass disposes the rest. The
	 * null check covers restored tabs, where no result views were built.
	 */
	@Override
	public void dispose() {
		Logger.debug("disposing comparison result tab");
		if (differencesView != null) {
			differencesView.dispose();
		}
		super.dispose();
	}

	/**
	 * May be called from the executor thread. The first disposed check skips scheduling; the
	 * second, inside asyncExec, covers a tab closed while the work was queued. On the UI thread it
	 * builds the Overview rows, feeds the differences and multiple-matches views, then brings the
	 * result folder to the top.
	 */
	private void populateResults(CollectionDiff diff) {

		if (isDisposed()) {
			return;
		}

		getDisplay().asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			var result = diff.getPairing();
			List<KeyValueRow> results = new ArrayList<>();
			// Times are formatted with the ISO millisecond-offset pattern in the system default
			// zone.
			results.add(new KeyValueRow("Comparison started",
					DateFormats.isoMillisOffset().format(result.getStartTime().atZone(ZoneOffset.systemDefault()))));
			// With no end time, only the start row appears. With one, an isRunning() of true
			// labels the row as a cancellation, otherwise as finished. For example, a start of
			// 10:00:00 and an end of 10:02:30 pass a 150-second Duration to describeDuration.
			if (result.getEndTime() != null) {
				var outcome = result.isRunning() ? "Comparison cancelled at" : "Comparison finished";
				results.add(new KeyValueRow(outcome, DateFormats.isoMillisOffset().format(result.getEndTime().atZone(ZoneOffset.systemDefault()))));
				results.add(new KeyValueRow("Duration",
						TimeUtils.describeDuration(Duration.between(result.getStartTime(), result.getEndTime()))));
			}
			// Counts come from the pairing's getters as they stand and from the sizes of the
			// diff's differing, source-only and target-only lists. Rows with an empty key and
			// value act as visual separators.
			results.add(new KeyValueRow("# Source documents analyzed", "" + result.getLastVersion()));
			results.add(new KeyValueRow("# Target documents analyzed", "" + result.getSequence()));
			results.add(new KeyValueRow("", ""));
			results.add(new KeyValueRow("# Identical documents", "" + result.getPending()));
			results.add(new KeyValueRow("# Differing documents", "" + diff.getDiffering().size()));
			results.add(new KeyValueRow("# Documents with no target match", "" + diff.getSourceOnly().size()));
			// totalCounts returns a pair: getFirst() feeds the source-side multiple-match row and
			// getSecond() feeds the target-side one.
			var match = FieldMapping.totalCounts(result.getResults());
			results.add(new KeyValueRow("# Source documents with multiple target matches", "" + match.getFirst()));
			results.add(new KeyValueRow("# Source documents with missing match fields", "" + result.getProcessed()));

			results.add(new KeyValueRow("# Documents with no source match", "" + diff.getTargetOnly().size()));
			results.add(new KeyValueRow("# Target documents with multiple source matches", "" + match.getSecond()));
			results.add(new KeyValueRow("# Target documents with missing match fields", "" + result.getTotal()));

			results.add(new KeyValueRow("", ""));
			ComparisonConfig comparisonConfig = result.getPoller();
			CollectionConfig sourceConfig = comparisonConfig.getSourceConfig();
			CollectionConfig targetConfig = comparisonConfig.getTargetConfig();

			// Database and collection names become styled labels shown through the styled value
			// column. The connection name and server are read from the connections themselves, so
			// both must be non-null here.
			var sourceDatabaseLabel = Connection3.getStyledNameLabel(sourceConnection, result.getPoller().getSourceConfig().getDatabaseName());
			var sourceCollectionLabel = Connection3.getStyledFieldLabel(sourceConnection,
					result.getPoller().getSourceConfig().getDatabaseName(),
					result.getPoller().getSourceConfig().getCollectionName());
			results.add(new KeyValueRow("Source connection", sourceConnection.getInfo().getName()));
			results.add(new KeyValueRow("Source server", sourceConnection.getInfo().toShortString()));
			results.add(new KeyValueRow("Source database", sourceDatabaseLabel));
			results.add(new KeyValueRow("Source collection", sourceCollectionLabel));
			// Line breaks are dropped and tabs become spaces so that each query fits in one table
			// row; for example, "{\n\t\"a\": 1\n}" becomes "{ \"a\": 1}".
			results.add(new KeyValueRow("Source filter query",
					result.getPoller().getSourceConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
			results.add(new KeyValueRow("Source projection",
					result.getPoller().getSourceConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));

			var targetDatabaseLabel = Connection3.getStyledNameLabel(targetConnection, result.getPoller().getTargetConfig().getDatabaseName());
			var targetCollectionLabel = Connection3.getStyledFieldLabel(targetConnection,
					result.getPoller().getTargetConfig().getDatabaseName(),
					result.getPoller().getTargetConfig().getCollectionName());
			results.add(new KeyValueRow("", ""));
			results.add(new KeyValueRow("Target connection", targetConnection.getInfo().getName()));
			results.add(new KeyValueRow("Target server", targetConnection.getInfo().toShortString()));
			results.add(new KeyValueRow("Target database", targetDatabaseLabel));
			results.add(new KeyValueRow("Target collection", targetCollectionLabel));
			results.add(new KeyValueRow("Target filter query", result.getPoller().getTargetConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " ")));
			results.add(new KeyValueRow("Target Projection", result.getPoller().getTargetConfig().getProjectionFields().replace("\n", "").replace("\r", "").replace("\t", " ")));
			results.add(new KeyValueRow("", ""));
			results.add(new KeyValueRow("Match fields", comparisonConfig.describeMatchFields()));
			results.add(new KeyValueRow("Compare fields", comparisonConfig.describeComparisonFields()));

			// The differences view gets its locations, config and history before setPairs, so
			// reloadPage(0) then shows the first page of the new rows.
			differencesView.updateLocationLabels(sourceConfig, targetConfig);
			differencesView.setComparisonResult(comparisonConfig);
			differencesView.setHistory(result.getHistory());

			propertiesViewer.setInput(results);
			differencesView.setPairs(diff.getAllRows());
			differencesView.reloadPage(0);

			multipleMatchesView.setInput(result.getResults());
			stackLayout.topControl = resultsTabFolder;
			// A resize listener is added on every call; it refreshes the differences headers
			// unless that view is gone.
			addListener(SWT.Resize, event -> {
				if (SwtUtils.isWidgetDisposedOrNull(differencesView)) {
					return;
				}
				differencesView.updateHeaderLabels();
			});
			// On Linux the folder is packed and redrawn, and the full relayout is deferred with
			// another asyncExec. On other platforms, one immediate relayout is done.
			if (Platform2.isLinux()) {
				resultsTabFolder.pack();
				resultsTabFolder.getParent().redraw();
				resultsTabFolder.getDisplay().asyncExec(() -> resultsTabFolder.getParent().layout(true, true));
			} else {
				layout(true, true);
			}
			// Header labels are refreshed last, after layout has sized the view.
			if (!SwtUtils.isWidgetDisposedOrNull(differencesView)) {
				differencesView.updateHeaderLabels();
			}
		});
	}

	public Connection3 getSourceConnection() {
		return sourceConnection;
	}

	public Connection3 getTargetConnection() {
		return targetConnection;
	}

	public ComparisonConfig getConfigData() {
		return configData;
	}

	/**
	 * Hands navigation back to the top-level tab, so the next select call returns false.
	 */
	@Override
	public void resetFocusArea() {
		currentTab = TabKind.TOP_LEVEL_TAB;
	}

	// Moves to the next result tab; returns false when the top-level tab should handle it
	@Override
	public boolean selectNextTab() {
		if (isDisposed()) {
			return false;
		}
		if (currentTab == TabKind.TOP_LEVEL_TAB) {
			return false;
		}
		// For a focus kind other than TOP_LEVEL_TAB or RESULTS_TAB, the call reports the move as
		// handled without moving.
		if (currentTab == TabKind.RESULTS_TAB) {
			resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	/**
	 * Mirrors selectNextTab: it returns false when the tab is disposed or focus is at top level;
	 * otherwise it traverses the result pages backwards and reports the move as handled.
	 */
	@Override
	public boolean selectPreviousTab() {
		if (isDisposed()) {
			return false;
		}
		if (currentTab == TabKind.TOP_LEVEL_TAB) {
			return false;
		}
		if (currentTab == TabKind.RESULTS_TAB) {
			resultsTabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}

	/**
	 * Rebuilds the config according to the descriptor version. Version 1 holds the object itself
	 * under the key "comparisionConfigData" as spelled; version 2 holds a map plus both connection
	 * ids parsed as UUIDs; version 3 holds a map read by fromMapStrict. In version 2, a missing or
	 * malformed id makes UUID.fromString throw. Any other version throws IllegalArgumentException.
	 */
	private static ComparisonConfig restoreConfig(CompareResultsTabDescriptor state) {
		if (state.getVersion() == 1) {
			return (ComparisonConfig) state.get("comparisionConfigData");
		}
		if (state.getVersion() == 2) {
			var map = (Map<String, Object>) state.get("comparisonConfigData");
			var sourceId = (String) state.get("sourceConnectionId");
			var targetId = (String) state.get("targetConnectionId");
			return ComparisonConfig.fromMap(map, UUID.fromString(sourceId), UUID.fromString(targetId));
		}
		if (state.getVersion() == 3) {
			var map = (Map<String, Object>) state.get("comparisonConfigData");
			return ComparisonConfig.fromMapStrict(map);
		}
		throw new IllegalArgumentException("State version " + state.getVersion() + " is not supported.");
	}

	/**
	 * Writes the config as a map under "comparisonConfigData", the key that versions 2 and 3 read;
	 * a null config name or config is simply left out. Connection ids are added only for
	 * connections that are set, so a restored tab whose lookup failed saves without that id.
	 */
	public final CompareResultsTabDescriptor saveState() {
		var result = new CompareResultsTabDescriptor();
		if (configName != null) {
			result.put2("configName", configName);
		}
		if (configData != null) {
			result.put2("comparisonConfigData", configData.toMap());
		}
		restoreControls(result);
		saveConnectionIds(result);

		return result;
	}

	private void saveConnectionIds(AppState result) {
		if (sourceConnection != null) {
			result.put2("sourceConnectionId", sourceConnection.getInfoUuid().toString());
		}
		if (targetConnection != null) {
			result.put2("targetConnectionId", targetConnection.getInfoUuid().toString());
		}
	}

	/**
	 * A malformed id string makes UUID.fromString throw IllegalArgumentException instead of
	 * reaching the disable path.
	 */
	private Connection3 loadConnection(AppState state, String connectionIdKey) {
		var idText = (String) state.get(connectionIdKey);
		var result = idText == null ? null
				: AppWindow.getInstance().getConnectionManager().findConnection(UUID.fromString(idText));
		if (result != null) {
			return result;
		}
		disable();
		return null;
	}

	/**
	 * Returns the same descriptor as saveState.
	 */
	@Override
	public AppState captureState() {
		return saveState();
	}
}
