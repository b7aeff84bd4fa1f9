/*
 * Runs a text or regular-expression search over field names, field values or both, across every
 * database, one database, or one collection of a MongoDB connection, and lists each hit in a
 * table. The database and collection combos feed applyCollectionSelection, which rebuilds the
 * shared list of MongoCollection targets. runSearch checks the filter, builds a FindQuery, locks
 * the inputs and hands those targets to a ValueSearcher. The searcher's batch callback appends
 * rows on the UI thread, and its completion callback unlocks the inputs. Filter, projection, sort,
 * skip and limit live in fields whenever the advanced panel is hidden, and getTabState saves them
 * for the restoring constructor.
 */
package t3.eldanex.gui.search;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.Refreshable;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExpressionKind;
import app.utils.ItemInfo;
import app.utils.QueryBar;
import app.utils.StartupSettings;
import app.utils.TextUtils2;
import app.utils.ProgressDialogApi;
import app.utils.ValueSearcher;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ServerIcons;
import app.utils.document.DocumentField2;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import app.utils.gui.DurationLabel;
import app.utils.gui.EnumCombo;
import app.utils.gui.FormLayouts;
import app.utils.gui.ImageHeaderPanel;
import app.utils.gui.Lifecycle;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import app.utils.settings.SettingsSavedListener;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.ClosableTabItem;
import t3.utils.datefilter.ParseException2;
import t3.utils.events.EventHub;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.time.TaskScheduler;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class SearchView extends AbstractTab implements Refreshable, SavedQueryLoader, Validatable, Lifecycle {

	/**
	 * Input of the results table. runSearch clears it before each run and appendResults adds each
	 * batch to it; the list is locked around the bulk add.
	 */
	private final List searchResults = Collections.synchronizedList(new ArrayList());
	TableViewer resultsViewer;
	private final ValueSearcher searchRunner;
	Text searchText;

	private Label matchCountLabel;

	private ToolBar cancelToolBar;
	private Composite progressComposite; // Home of the progress bar
	private ProgressBar progressBar;
	private DurationLabel elapsedTimer;
	private TimerTask timerTask;

	private Composite searchComposite;
	/**
	 * Running total for the current run, reset by runSearch and clearResults and increased by each
	 * batch size.
	 */
	private int matchCount;

	private Button matchCaseButton;
	private Button regexButton;
	String database;
	private String collection;

	private Button searchButton;

	private StackLayout stackLayout;
	private Composite stackComposite;
	/**
	 * Chooses whether names, values or both are matched; it is passed as the last argument to the
	 * searcher and saved as "valueSearch".
	 */
	private ProgressDialogApi searchType = ProgressDialogApi.VALUE_NAME;

	/**
	 * Query parameters kept while the advanced panel does not exist. setAdvancedVisible copies the
	 * panel's values back here before disposing it, and the getters fall back to these fields.
	 */
	private String query = "{}";
	private String projection = "{}";
	private String sort = "{}";
	private int skip = 0;
	private int limit = 0;
	private Composite topComposite;

	boolean advancedVisible = AppProperties.getInstance().isShowValueSearchAdvancedOptions();

	private ToolItem advancedToggleItem;
	private Combo databaseCombo;
	private Combo collectionCombo;
	/**
	 * Enabled state of the combos just before a run, so that enableSearchInputs restores it
	 * instead of enabling a combo that was meant to stay disabled, such as the collection combo
	 * under "<all databases>".
	 */
	private boolean databaseComboWasEnabled;
	private boolean collectionComboWasEnabled;
	/**
	 * Search targets handed to the searcher. A copy-on-write list lets it be iterated while
	 * collection-load callbacks keep adding to it.
	 */
	private final List collections = new CopyOnWriteArrayList();
	/**
	 * Both maps go from display label to real name; inverse() goes from name to label. Lookups use
	 * getOrDefault with the key itself, so a name that has no label passes through unchanged.
	 */
	private final BiMap collectionLabels = HashBiMap.create();
	private final BiMap databaseLabels = HashBiMap.create();

	/**
	 * Only on the first population, or after a restored tab sets pendingCollectionSelect, does
	 * populateCollections try to reselect the remembered collection instead of leaving "<all
	 * collections>" selected.
	 */
	private boolean firstLoad = true;
	private boolean pendingCollectionSelect = false;
	private String pendingCollection = "";
	/**
	 * Placeholder entries always sit at index 0 of their combo.
	 */
	private final String ALL_DATABASES_LABEL = "<all databases>";
	private final String NO_DATABASES_LABEL = "No databases to select";
	private final String ALL_COLLECTIONS_LABEL = "<all collections>";
	private final String NO_COLLECTIONS_LABEL = "No collections to select";
	private Label databaseIconLabel;
	private Label describeLabel;
	private QueryToolbar advancedPanel;
	private Composite advancedComposite;
	final BsonUtils formatter = new BsonUtils();
	private EnumCombo searchTypeSelector;
	private Label collectionIconLabel;

	private static final String SEARCH_TAB_KEY = "SearchTab";

	public static SearchView create(Connection3 connection, String database, String collection, Composite parent) {
		// The view is activated right after construction, so callers get a tab that is already
		// active.
		SearchView view = new SearchView(connection, database, collection, parent);
		view.activate();
		return view;
	}

	/**
	 * The build order matters. setAdvancedVisible sets the icon of advancedToggleItem, which
	 * buildTopBar creates. refreshCollections needs both combos and the table in place.
	 */
	public SearchView(Connection3 conn, String database, String collection, Composite parent) {
		super(parent, SWT.NONE, conn);
		setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
		setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		this.database = database;
		this.collection = collection;

		searchRunner = new ValueSearcher();

		buildSelectors(conn, database, collection);
		SwtUtils.createSeparator(this);
		buildTopBar(this);
		setAdvancedVisible(advancedVisible);
		buildResultsView();
		refreshCollections();

		// A search that is still running is stopped when the tab is disposed.
		addDisposeListener(e -> searchRunner.stop());

		// Retitles the tab when the setting for showing the database in tab titles is saved. The
		// listener is removed on dispose so the settings object stops calling into a dead view.
		SettingsSavedListener settingsListener = keys -> {
			if (keys.contains("showDbInCollectionTabs")) {
				updateTitle();
			}
		};
		AppProperties settings = AppProperties.getInstance();
		settings.addSettingsSavedListener(settingsListener);
		addDisposeListener(e -> settings.removeSettingsSavedListener(settingsListener));
	}

	/**
	 * Restores a saved tab. It is built first with a null connection, so the combos start out
	 * empty and show placeholders. The skip, limit, matchCase and regex entries must be present,
	 * because unboxing a missing value throws NullPointerException.
	 */
	public SearchView(SearchTab tabState, KeyValues values) {
		this(null, (String)tabState.get("database"), (String)tabState.get("collection"), (Composite) values.get("parent"));
		searchText.setText((String)tabState.get("search"));
		query = (String)tabState.get("query");
		projection = (String)tabState.get("projection");
		sort = (String)tabState.get("sort");
		skip = (int)tabState.get("skip");
		limit = (int)tabState.get("limit");
		// The panel exists only while it is visible; otherwise the restored values stay in the
		// fields and reach the panel when it is next built.
		if(advancedVisible) {
			advancedPanel.setQuery(query, projection, sort, skip, limit, false, null);
		}
		matchCaseButton.setSelection((boolean)tabState.get("matchCase"));
		regexButton.setSelection((boolean)tabState.get("regex"));
		// A tab saved without "valueSearch" keeps the default of names and values.
		if(tabState.get("valueSearch") != null) {
			searchType = ProgressDialogApi.valueOf((String)tabState.get("valueSearch"));
			searchTypeSelector.select(searchType);
		}
		// The callback given to withConnection refills the databases and selects the saved
		// database. It sets pendingCollection before refreshCollections, so both the immediate
		// population and any later asynchronous one reselect the saved collection.
		withConnection(tabState, conn -> {
			pendingCollectionSelect = true;
			pendingCollection = (String)tabState.get("collection");
			populateDatabases();
			selectDatabase((String)tabState.get("database"));
			refreshCollections();
			databaseIconLabel.setImage(ServerIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.getInfo().isReadOnly()));
			describeLabel.setText(TextUtils2.ellipsizeMiddle(conn.describe(), 44));
			describeLabel.getParent().layout();
		});
	}

	private void buildTopBar(Composite parent) {
		topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayoutData(LayoutDataBuilder.createDefault().
				grab(true, false).
				build());
		// Four columns. The search-type group takes the first, the text row spans the other three,
		// and the advanced options box spans all four on the next row.
		topComposite.setLayout(GridLayoutBuilder.withoutSpacing().
				columns(4).
				equalWidthColumns(false).
				spacing(4, 5).marginSize(8, 5).
				build());
		
		buildSearchControls();
		layout();
	}

	// Builds the cancel button, progress area, match count and elapsed time
	private void buildResultsToolbar(Composite parent) {
		// One row holds the cancel button, the progress area, the match count and the elapsed-time
		// label.
		Composite composite = SwtUtils.createBorderedComposite(parent, 4, true, true, false, true);

		cancelToolBar = new ToolBar(composite, SWT.FLAT);
		cancelToolBar.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.BEGINNING, SWT.CENTER).
				grab(false, false).
				build());
		ToolItem cancelToolItem = new ToolItem(cancelToolBar, SWT.PUSH);
		cancelToolItem.setImage(IconRegistry2.getIcon(GuiIcon.Cancel));
		// Hidden until runSearch starts a run; the completion callback hides it again.
		cancelToolBar.setVisible(false);
		cancelToolItem.addSelectionListener(new NavigateListener(this));

		// Holds the progress bar
		progressComposite = new Composite(composite, SWT.NULL);
		progressComposite.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				span(1, 1).
				grab(false, false).
				build());
		progressComposite.setLayout(GridLayoutBuilder.create().
				columns(1).
				equalWidthColumns(false).
				spacing(0, 0).
				marginSize(0, 0).
				margins(0, 0, 0, 0).
				build());

		matchCountLabel = new Label(composite, SWT.NONE);
		matchCountLabel.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				span(1, 1).
				grab(true, false).
				build());

		matchCountLabel.setText("");
		elapsedTimer = new DurationLabel(composite, SWT.NONE).withLayoutData();
	}

	/**
	 * The panel is built lazily the first time it is shown. When it is hidden, its values are
	 * copied into the fields, it is disposed, and the state is saved. A call with true while the
	 * panel already exists only changes the icon and relays out.
	 */
	final void setAdvancedVisible(boolean visible) {
		advancedVisible = visible;
		if(advancedVisible) {
			advancedToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		} else {
			advancedToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
		}
		if(visible && advancedPanel == null) {
			// Build the advanced parameters, labels, and editors below the query area

			advancedComposite = new Composite(topComposite, SWT.BORDER);
			advancedComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().
					marginSize(10, 5).
					build());
			advancedComposite.setLayoutData(LayoutDataBuilder.createDefault().
					grab(true, false).
					span(4, 1).
					build());
			advancedComposite.setBackground(ThemeRegistrar.getAlternateBackground());

			Label advancedLabel = new Label(advancedComposite, SWT.NONE);
			advancedLabel.setBackground(ThemeRegistrar.getAlternateBackground());
			advancedLabel.setText("Advanced options");
			FontData[] fd = advancedComposite.getFont().getFontData(); // Set font in bold
			advancedLabel.setFont(new Font(Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD));

			advancedPanel = new QueryToolbar(advancedComposite, this::saveOwnState,
					() -> {
						if(selectedCollectionOrPlaceholder() == ALL_COLLECTIONS_LABEL ||
								selectedCollectionOrPlaceholder() == NO_COLLECTIONS_LABEL) {
							return "placeholder";
						}
						return selectedCollectionOrPlaceholder();
					});
			advancedPanel.setQuery(query, projection, sort, skip, limit, false, null);
			// Both calls get !isRunning, which matches the true/true pair that enableSearchInputs
			// sets and the false/false pair that disableSearchInputs sets.
			advancedPanel.setReadOnly(!searchRunner.isRunning());
			advancedPanel.setEnabled(!searchRunner.isRunning());
		} else if(advancedPanel != null) {
			// Remember values first
			query = advancedPanel.getFilter();
			projection = advancedPanel.getProjection();
			sort = advancedPanel.getSort();
			skip = advancedPanel.getSkip();
			limit = advancedPanel.getLimit();
			advancedPanel.dispose();
			advancedPanel = null;
			advancedComposite.dispose();
			saveOwnState();
		}
		layout(true,true);
	}

	/**
	 * With a null connection the server icon and description stay blank and the database combo is
	 * left empty, so selectDatabase fills both combos with placeholders.
	 */
	protected void buildSelectors(Connection3 conn, String database, String collection) {
		Composite selectorsComposite = new Composite(this, SWT.NONE);
		selectorsComposite.setLayoutData(LayoutDataBuilder.createDefault().
				grab(true, false).
				build());
		selectorsComposite.setLayout(GridLayoutBuilder.withoutSpacing().
				columns(3).
				spacing(2, 0).
				margins(8, 8, 5, 5).
				build());

		// Connection icon and description
		databaseIconLabel = new Label(selectorsComposite, SWT.NONE);
		if(conn != null)
			databaseIconLabel.setImage(ServerIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.getInfo().isReadOnly()));
		describeLabel = new Label(selectorsComposite, SWT.NONE);
		describeLabel.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				span(1, 1).
				grab(false, false).
				build());
		describeLabel.setText(conn != null ? TextUtils2.ellipsizeMiddle(conn.describe(), 44) : "");
		
		SwtUtils.applyTheme(describeLabel);

		Composite breadcrumbComp = new Composite(selectorsComposite, SWT.NONE);
		breadcrumbComp.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				grab(true, false).
				build());
		breadcrumbComp.setLayout(GridLayoutBuilder.withPlatformSpacing().
				columns(2).
				spacing(0, 0).
				equalWidthColumns(true).
				build());

		Composite databaseComp = new Composite(breadcrumbComp, SWT.NONE);
		databaseComp.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				grab(true, false).
				build());
		databaseComp.setLayout(GridLayoutBuilder.withPlatformSpacing().
				columns(3).
				margins(3, 0, 0, 0).
				build());
		Label databaseSeparatorLabel = new Label(databaseComp, SWT.NONE);
		databaseSeparatorLabel.setImage(IconRegistry2.getIcon(GuiIcon.BreadcrumbSeparator));
		databaseSeparatorLabel.setLayoutData(LayoutDataBuilder.createDefault().build());
		// This local label shadows the field of the same name. The field keeps the server icon,
		// and this one only shows the database icon in the breadcrumb.
		Label databaseIconLabel = new Label(databaseComp, SWT.NONE);
		databaseIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Database));
		databaseCombo = new Combo(databaseComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		databaseCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		if (conn != null) {
			populateDatabases();
		}

		Composite collectionComp = new Composite(breadcrumbComp, SWT.NONE);
		collectionComp.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				grab(true, false).
				build());
		collectionComp.setLayout(GridLayoutBuilder.withPlatformSpacing().
				columns(3).
				margins(3, 0, 0, 0).
				build());
		Label collectionSeparatorLabel = new Label(collectionComp, SWT.NONE);
		collectionSeparatorLabel.setImage(IconRegistry2.getIcon(GuiIcon.BreadcrumbSeparator));
		collectionSeparatorLabel.setLayoutData(LayoutDataBuilder.createDefault().build());
		collectionIconLabel = new Label(collectionComp, SWT.NONE);
		collectionIconLabel.setImage(IconRegistry2.getIcon(GuiIcon.Collection));

		collectionCombo = new Combo(collectionComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		collectionCombo.addSelectionListener(new CommitListener(this));
		databaseCombo.addSelectionListener(new ResetSearchListener(this));
		collectionCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Stays disabled until refreshCollections fills it for a specific database.
		collectionCombo.setEnabled(false);

		// Runs after both combos exist, because the empty-database branch of selectDatabase also
		// writes a placeholder into collectionCombo.
		selectDatabase(database);
		selectCollection(collection);
	}

	/**
	 * Maps the name to its label and selects it. Index 0, the placeholder, is excluded by idx > 0,
	 * and a name that is not in the combo leaves the selection unchanged.
	 */
	private void selectCollection(String coll) {
		if (coll != null) {
			String label = (String) collectionLabels.inverse()
					.getOrDefault(coll, coll);

			int idx = collectionCombo.indexOf(label);
			if (idx > 0) {
				collectionCombo.select(idx);
				applyCollectionSelection();
			}
		}
	}

	/**
	 * An empty combo gets the no-databases placeholder, and the collection combo gets the
	 * no-collections placeholder, both disabled; database is then set to the placeholder text. A
	 * null name keeps the current selection. Index 0 is accepted here, so "<all databases>" can be
	 * selected by its text.
	 */
	private void selectDatabase(String db) {
		if (databaseCombo.getItemCount() == 0) {
			databaseCombo.add(NO_DATABASES_LABEL);
			databaseCombo.setEnabled(false);
			databaseCombo.select(0);
			collectionCombo.add(NO_COLLECTIONS_LABEL);
			collectionCombo.setEnabled(false);
			collectionCombo.select(0);
			updateSearchButton(false);
			database = databaseCombo.getText();
			return;
		}

		if (db == null) {
			return;
		}

		String label = (String) databaseLabels.inverse()
				.getOrDefault(db, db);

		int idx = databaseCombo.indexOf(label);
		if (idx >= 0) {
			databaseCombo.select(idx);
			database = db;
		}
	}

	/**
	 * Each database name becomes a styled label, recorded in databaseLabels, and the list is
	 * sorted by label. "<all databases>" is put at index 0 and selected, so the default scope is
	 * the whole server and database holds that placeholder text. With no databases the combo is
	 * left empty.
	 */
	private void populateDatabases() {
		databaseCombo.removeAll();
		databaseLabels.clear();
		if (getConnection() != null) {
			List<String> dbs = ((List<String>) getConnection().getDatabaseNames()).stream().map(db -> {
				StyledString label = Connection3.getStyledNameLabel(getConnection(), db);
				String labelStr = label.getString();

				databaseLabels.put(labelStr, db);
				return labelStr;
			}).sorted().toList();

			if (!dbs.isEmpty()) {
				databaseCombo.add(ALL_DATABASES_LABEL);
				dbs.forEach(databaseCombo::add);
				databaseCombo.select(0);
				databaseCombo.setEnabled(true);
				database = databaseCombo.getText();
			}
		}
	}

	/**
	 * collection must be updated first, because updateTitle and collectSearchTargets both read it.
	 */
	final void applyCollectionSelection() {
		collection = selectedCollectionName();
		updateTitle();
		collectSearchTargets();
		saveOwnState();
	}

	private void buildSearchControls() {
		Composite searchGroup = new Composite(topComposite, SWT.NONE);
		searchGroup.setLayout(FormLayouts.createGridLayout(2));

		// Search type
		searchTypeSelector = new EnumCombo<>(searchGroup, Arrays.asList(ProgressDialogApi.VALUE_NAME, ProgressDialogApi.VALUE, ProgressDialogApi.NAME), searchType, ProgressDialogApi::getSearchType);
		searchTypeSelector.addChangeListener(c -> {
			searchType = (ProgressDialogApi) searchTypeSelector.getSelectedValue();
			saveOwnState();
		});

		ToolBar advancedToggleBar = new ToolBar(searchGroup, SWT.FLAT);
		advancedToggleBar.setLayoutData(LayoutDataBuilder.create().
				alignment(SWT.FILL, SWT.CENTER).
				grab(false, false).
				build());

		// Advanced options toggle
		advancedToggleItem = new ToolItem(advancedToggleBar, SWT.PUSH);
		// This icon is replaced straight away by setAdvancedVisible in the constructor to match
		// the saved visibility.
		advancedToggleItem.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		advancedToggleItem.setToolTipText("Shows/hides the projection, sort, skip, and limit options of the query");
		advancedToggleItem.addSelectionListener(new ToggleFlagListener(this));

		Composite composite = new Composite(topComposite, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().
				columns(4).
				build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().
				span(3, 1). // The toggle button is on the row of the text box
				grab(true, false).
				alignment(SWT.FILL, SWT.FILL).
				build());

		searchComposite = new Composite(composite, SWT.NONE);
		searchComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		searchComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().
				columns(2).
				build());

		searchText = new Text(searchComposite, SWT.BORDER);
		searchText.setLayoutData(LayoutDataBuilder.createDefault().
				grab(true, false).
				build());
		searchText.addKeyListener(new EnterKeyListener(this));
		// Each edit re-checks whether Search can be enabled and saves the tab state.
		searchText.addModifyListener(e -> {
			updateSearchButton(!searchText.getText().isEmpty());
			saveOwnState();
		});

		matchCaseButton = new Button(composite, SWT.CHECK);
		matchCaseButton.setText("Match case");
		matchCaseButton.setLayoutData(LayoutDataBuilder.createDefault().
				alignment(SWT.CENTER, SWT.CENTER).
				build());
		matchCaseButton.addSelectionListener(new ReloadListener(this));

		regexButton = new Button(composite, SWT.CHECK);
		regexButton.setText("RegEx");
		regexButton.setLayoutData(LayoutDataBuilder.createDefault().
				alignment(SWT.CENTER, SWT.CENTER).
				build());
		regexButton.addSelectionListener(new RefreshListener(this));

		searchButton = new Button(composite, SWT.NONE);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new RunSearchListener(this));

		// searchButton now exists, so this first call really sets the button, disabled while the
		// text is empty.
		updateSearchButton(false);
	}

	// Shows an indeterminate progress bar when running a search
	private void showProgress() {
		// The bar is created only if absent, so repeated calls never stack a second bar;
		// hideProgress disposes it and resets the field to null.
		if (progressBar == null || progressBar.isDisposed()) {
			progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setLayoutData(LayoutDataBuilder.create().
					alignment(SWT.FILL, SWT.FILL).
					span(1, 1).
					grab(true, false).
					build());
			progressComposite.layout(true);
		}
	}

	private void hideProgress() {
		if (progressBar != null && !progressBar.isDisposed()) {
			progressBar.dispose();
			progressBar = null;
		}
	}

	private void buildResultsView() {
		Composite resultsPanel = new Composite(this, SWT.NONE);

		resultsPanel.setLayout(GridLayoutBuilder.withoutSpacing().
				columns(1).
				margins(8, 8, 0, 8).
				build());
		resultsPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		stackComposite = new SearchComposite(resultsPanel, SWT.NONE);
		stackComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		// The intro page is on top until runSearch switches topControl to the table.
		showIntroPage();

		// Build a table
		Table resultsTable = (Table) WidgetFactory2.tableFactory.createWidget(stackComposite);
		resultsTable.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		buildContextMenu(resultsTable);

		resultsViewer = new TableViewer(resultsTable);
		resultsViewer.setUseHashlookup(true);

		// Database column
		TableViewerColumn databaseColumn = new TableViewerColumn(resultsViewer, SWT.NONE);
		databaseColumn.getColumn().setWidth(75);
		databaseColumn.getColumn().setText("Database");
		databaseColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new QueryStyledLabelProvider(this)));
		TableViewerColumn collectionColumn = new TableViewerColumn(resultsViewer, SWT.NONE);
		collectionColumn.getColumn().setWidth(75);
		collectionColumn.getColumn().setText("Collection");
		collectionColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new ValueLabelProvider(this)));

		TableViewerColumn idColumn = new TableViewerColumn(resultsViewer, SWT.NONE);
		idColumn.getColumn().setWidth(200);
		idColumn.getColumn().setText("_id");
		idColumn.setLabelProvider(new NameLabelProvider(this));

		TableViewerColumn pathColumn = new TableViewerColumn(resultsViewer, SWT.NONE);
		pathColumn.getColumn().setWidth(200);
		pathColumn.getColumn().setText("Path");
		// Joins the matched field's path names with dots; for example ["address", "city"] becomes
		// "address.city".
		pathColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new HighlightingLabelProvider((itemInfo) -> {
				return StringUtils.join(((ItemInfo) itemInfo).getParent().getPathNames(),
						".");
			}, ProgressDialogApi.NAME)));

		TableViewerColumn valueColumn = new TableViewerColumn(resultsViewer, SWT.NONE);
		valueColumn.getColumn().setWidth(200);
		valueColumn.getColumn().setText("Value");
		valueColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new HighlightingLabelProvider((itemInfo) -> {
				return new BsonUtils().getDisplayValue(((ItemInfo) itemInfo).getParent());
			}, ProgressDialogApi.VALUE)));

		resultsViewer.setContentProvider(new ArrayContentProvider());
		resultsViewer.setInput(searchResults);

		resultsViewer.addDoubleClickListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Double-clicking opens a document only when exactly one row is selected.
			if (isNotSingleSelection(selection)) {
				return;
			}

			openSelectedDocument();
		});

		buildResultsToolbar(resultsPanel);
	}

	private static boolean isNotSingleSelection(IStructuredSelection selection) {
		return selection == null || selection.isEmpty() || selection.size() != 1;
	}

	private void buildContextMenu(Table searchResultsTable) {
		Menu resultsViewerMenu = new Menu(searchResultsTable);
		ActionMenuItem openMenuItem = new ActionMenuItem(resultsViewerMenu, SWT.NONE);
		openMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
		openMenuItem.setText("View Document");
		openMenuItem.addSelectionListener(new ApplyListener(this));

		ActionMenuItem gotoDocumentItem = new ActionMenuItem(resultsViewerMenu, SWT.NONE);
		gotoDocumentItem.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
		gotoDocumentItem.setText("Open in Collection Tab");
		gotoDocumentItem.addSelectionListener(new ShowDocumentListener(this));

		searchResultsTable.setMenu(resultsViewerMenu);
	}

	/**
	 * Reads the table's own selection and acts only on a single row. It shows that row's parent
	 * document, converted to a BSON Document, in the JSON viewer.
	 */
	final void openSelectedDocument() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.VALUE_SEARCH)) {
			return;
		}
		Table resultsTable = resultsViewer.getTable();
		TableItem[] currentSelection = resultsTable.getSelection();

		if (currentSelection.length == 1) {
			ItemInfo selectedResult = (ItemInfo) currentSelection[0].getData();
			DocumentField2 searchDocument = selectedResult.getParent().getDocument();
			SwtUtils.showDocumentJsonViewer(getShell(), DocumentConverter.toDocument(searchDocument));
		}
	}

	private void showIntroPage() {
		stackLayout.topControl = new ImageHeaderPanel(stackComposite, IconRegistry2.getIcon(GuiIcon.SearchNoColor),
				"Search in...", true, composite -> {
					Link content = new Link((Composite) composite, SWT.WRAP);
					content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
					content.setText("This tab lets you search for field values and field names for a string or regex "
							+ "in a whole server, database, or in a specific collection. Depending on the data pool size, the search may take a while to complete.\n\n"
							+ "For more information on the accepted RegEx syntax please see the Java Pattern documentation.");
					content.setForeground(
							ThemeSettings.instance.isDarkTheme() ? Theme.aliasColor("text-alternate") : ColorUtil.rgb(66, 66, 66));
					SwtUtils.addLinkHandler(content);
				});
	}

	/**
	 * Called on the UI thread for each batch. Batches that arrive after the runner has stopped are
	 * dropped, so a cancelled run does not keep growing. For example, batches of 3 and 2 give "5
	 * matches". refresh(false, false) re-reads the list without updating existing labels or
	 * scrolling.
	 */
	private void appendResults(List found) {
		if (searchRunner.isRunning()) {
			synchronized (searchResults) {
				searchResults.addAll(found);
			}
			matchCount = matchCount + found.size();

			if (!isDisposed()) {
				updateMatchLabel();
				resultsViewer.refresh(false, false);
				searchComposite.layout();
			}
		}
	}

	/**
	 * 0 shows "No matches", 1 shows "1 match", and any other count shows "N matches".
	 */
	private void updateMatchLabel() {
		if (matchCount == 0) {
			matchCountLabel.setText("No matches");
		} else if (matchCount == 1) {
			matchCountLabel.setText("1 match");
		} else {
			matchCountLabel.setText(matchCount + " matches");
		}
	}

	/**
	 * Acts as a toggle: while a run is active it only stops it. The filter is validated by the
	 * live panel if it exists, or else by QueryBar from the saved fields. Errors are joined one
	 * per line as "description: message".
	 */
	final void runSearch() {
		if (searchRunner.isRunning()) {
			searchRunner.stop();
			return;
		}

		if (!AppInfo.requireFeature(getShell(), AppFeature.VALUE_SEARCH)) {
			return;
		}

		EventHub.INSTANCE.markQuerySearchInExecuted();

		Map<ExpressionKind, String> errors;
		if (advancedPanel != null) {
			errors = advancedPanel.getValidationErrors();
		} else {
			errors = QueryBar.validateInputs(query, projection, sort);
		}

		if (!errors.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<ExpressionKind, String> err : errors.entrySet()) {
				if (builder.length() != 0) {
					builder.append("\n");
				}
				builder.append(err.getKey().getDescription() + ": " + err.getValue());
			}

			MessageDialogs.showError(getShell(), "Invalid Filter Query", builder.toString());
			return;
		}

		stackLayout.topControl = resultsViewer.getControl();
		showProgress();

		// The dispose listener reads timerTask when the tab is disposed, so it cancels whichever
		// timer task was scheduled last.
		LocalDateTime startTime = LocalDateTime.now();
		elapsedTimer.setDurationWithFormat(Duration.ZERO, false);
		timerTask = TaskScheduler.schedule(elapsedTimer, startTime);
		addDisposeListener(e -> {
			TaskScheduler.cancel(timerTask);
		});

		// Reset before the label update so a new run starts at "No matches".
		matchCount = 0;
		updateMatchLabel();

		try {
			FindQuery find = FindQuery.create(null, null).
					findJson(getQuery(), getProjection()).
					sortJson(getSort()).
					skip2(getSkip()).
					limit2(getLimit());

			updateSearchButton(false);
			cancelToolBar.setVisible(true);
			// This local variable holds the search text and shadows the query field that holds the
			// filter.
			String query = searchText.getText();

			// Results are cleared only after the inputs are locked, so the list is empty when the
			// searcher starts. Batches reach appendResults through syncExecIfAlive. The completion
			// callback runs through asyncExecIfAlive, unlocks the inputs, removes the progress
			// bar, stops the timer and reports any error the runner recorded.
			disableSearchInputs();
			layout(true, true);
			searchResults.clear();
			resultsViewer.refresh();
			searchRunner.search(collections, query, matchCaseButton.getSelection(), regexButton.getSelection(), find, found -> SwtUtils.syncExecIfAlive(this, () -> appendResults(found)), () -> SwtUtils.asyncExecIfAlive(this, () -> {
				if (!isDisposed()) {
					updateSearchButton(true);
					cancelToolBar.setVisible(false);

					enableSearchInputs();
					hideProgress();
					TaskScheduler.cancel(timerTask);

					layout(true, true);
					if (searchRunner.getError() != null) {
						MessageDialogs.showError(getShell(), "Error while searching for values", searchRunner.getError());
					}
				}
			}), searchType);
		} catch (ParseException2 e) {
			// If the FindQuery cannot be built, only the elapsed-time task is cancelled here.
			TaskScheduler.cancel(timerTask);
		}
	}

	private void disableSearchInputs() {
		// The flags are saved before disabling, since after that both combos would read as
		// disabled.
		databaseComboWasEnabled = databaseCombo.isEnabled();
		collectionComboWasEnabled = collectionCombo.isEnabled();
		databaseCombo.setEnabled(false);
		collectionCombo.setEnabled(false);
		searchTypeSelector.setEnabled(false);
		searchText.setEnabled(false);
		updateSearchButton(false);
		matchCaseButton.setEnabled(false);
		regexButton.setEnabled(false);
		// advancedVisible true means setAdvancedVisible has built the panel.
		if(advancedVisible) {
			advancedPanel.setReadOnly(false);
			advancedPanel.setEnabled(false);
		}
	}

	private void enableSearchInputs() {
		databaseCombo.setEnabled(databaseComboWasEnabled);
		collectionCombo.setEnabled(collectionComboWasEnabled);
		searchTypeSelector.setEnabled(true);
		searchText.setEnabled(true);
		updateSearchButton(true);
		matchCaseButton.setEnabled(true);
		regexButton.setEnabled(true);
		if(advancedVisible) {
			advancedPanel.setReadOnly(true);
			advancedPanel.setEnabled(true);
		}
	}

	final void stopSearch() {
		searchRunner.stop();
	}

	/**
	 * Drops the results of the last search, e.g. when another database is chosen.
	 */
	final void clearResults() {
		// Also blanks the count label rather than showing "No matches".
		searchResults.clear();
		matchCount = 0;
		matchCountLabel.setText("");
		resultsViewer.refresh();
	}

	/**
	 * The live panel wins while it exists; otherwise the values saved at the last hide or restore
	 * are returned. The same rule holds for projection, sort, skip and limit.
	 */
	protected String getQuery() {
		if(advancedPanel != null) {
			return advancedPanel.getFilter();
		}
		return query;
	}

	protected String getProjection() {
		if(advancedPanel != null) {
			return advancedPanel.getProjection();
		}
		return projection;
	}

	public String getSort() {
		if(advancedPanel != null) {
			return advancedPanel.getSort();
		}
		return sort;
	}

	public int getSkip() {
		if(advancedPanel != null) {
			return advancedPanel.getSkip();
		}
		return skip;
	}

	public int getLimit() {
		if(advancedPanel != null) {
			return advancedPanel.getLimit();
		}
		return limit;
	}

	@Override
	public void validate(StartupSettings startupSettings) {
		if(searchRunner.isRunning()) {
			int res = MessageDialogs.showMessage(getShell(), "Search Running", "A search is currently running.\n\nAre you sure you want to close this tab?",
					2,
					new String[] { "Yes", "No" }, 0);
			if(res == 1) {
				// No
				startupSettings.useSsl = true;
			} else {
				startupSettings.useSsl = false;
			}		
		}
	}

	@Override
	public boolean close(boolean shuttingDown) {
		// No question is asked during shutdown; otherwise the result of isValid2 decides.
		if(shuttingDown) {
			return true;
		}
		return isValid2();
	}

	@Override
	public void refreshContent() {
		// Both refresh hooks are forwarded to the panel only while it exists.
		if (advancedPanel != null) {
			advancedPanel.loadFromFile();
		}
	}

	@Override
	public void notifyChanged() {
		if (advancedPanel != null) {
			advancedPanel.openSavedQueries();
		}
	}
	
	/**
	 * Nothing changes when the no-databases placeholder is shown. Under "<all databases>" the
	 * collection combo gets one disabled "<all collections>" entry and the targets are rebuilt.
	 */
	final void refreshCollections() {
		if (getConnection() != null) {
			if (selectedDatabaseOrPlaceholder() == NO_DATABASES_LABEL) {
				return;
			}
			if (databaseCombo.getSelectionIndex() == 0) {
				collectionCombo.removeAll();
				collectionCombo.add(ALL_COLLECTIONS_LABEL);
				collectionCombo.select(0);
				collectionCombo.setEnabled(false);
				updateSearchButton(true);
				applyCollectionSelection();
				return;
			}
			String db = selectedDatabaseName();
			List colls = null;
			// If getCollectionsOrLoad returns null, populateCollections shows the no-collections
			// placeholder. Its callback later repopulates on the UI thread, using
			// pendingCollection if a restore asked for it.
			if (!db.isEmpty()) {
				colls = getConnection().getCollectionsOrLoad(db, false, t -> {
					Display display = Display.getDefault();
					if (!display.isDisposed() && !collectionCombo.isDisposed()) {
						display.asyncExec(() -> {
							if (pendingCollectionSelect) {
								collection = pendingCollection;
							}
							populateCollections(
									getConnection().getCollectionNames(db, false),
									db);
							pendingCollectionSelect = false;
						});
					}
				}, true);
			}
			populateCollections(colls, db);
		}
	}

	/**
	 * Rebuilds the targets from the combos. For example, items ["<all databases>", "a", "b"] give
	 * the databases a and b, with labels mapped back to names. Under "<all collections>" each
	 * database adds the list it has now and also any list delivered later by the load callback. A
	 * specific collection adds only the collection field.
	 */
	private void collectSearchTargets() {
		collections.clear();

		List<String> dbs = new ArrayList<>();
		// The client is fetched before the placeholder check, so a connection is required even
		// when no database is available.
		MongoClient client = getConnection().getClient();
		if (selectedDatabaseOrPlaceholder() == NO_DATABASES_LABEL) {
			return;
		}
		if (selectedDatabaseOrPlaceholder() == ALL_DATABASES_LABEL) {
			String[] items = databaseCombo.getItems();
			String[] subItems = Arrays.copyOfRange(items, 1, items.length);
			dbs.addAll(Arrays.asList(subItems));
		} else {
			dbs.add(selectedDatabaseOrPlaceholder());
		}
		for (String d : dbs) {
			String db = (String) databaseLabels.getOrDefault(d, d);
			MongoDatabase mDb = client.getDatabase(db);

			if (selectedCollectionOrPlaceholder() == ALL_COLLECTIONS_LABEL) {
				List colls = getConnection().getCollectionsOrLoad(db, false, t -> {
					addCollections(mDb, getConnection().getCollectionNames(db, false));
				}, true);
				if (colls != null) {
					addCollections(mDb, colls);
				}
			} else {
				addCollections(mDb, Collections.singletonList(collection));
			}
		}
	}

	private void addCollections(MongoDatabase db, List<String> colls) {
		for (String c : colls) {
			// Each target is typed to org.bson.Document.
			MongoCollection mCol = db.getCollection(c, Document.class);
			collections.add(mCol);
		}
	}

	/**
	 * Null or empty input gives the disabled placeholder. Otherwise the entry equal to database is
	 * selected; if it is absent, indexOf gives -1 and no entry is selected.
	 */
	private void setDatabases(List<String> dbs) {
		databaseCombo.removeAll();
		if (dbs == null || dbs.isEmpty()) {
			databaseCombo.add(NO_DATABASES_LABEL);
			databaseCombo.select(0);
			databaseCombo.setEnabled(false);
		} else {
			databaseCombo.setEnabled(true);
			for (String db : dbs) {
				databaseCombo.add(db);
			}
			databaseCombo.select(dbs.indexOf(database));
		}
	}

	/**
	 * Rebuilds the combo from names: labels are recorded in collectionLabels, sorted, and placed
	 * after "<all collections>". An empty or null list gives the disabled no-collections
	 * placeholder and disables Search. Index 0 is selected first, then the remembered collection
	 * is reselected on the first load or a pending restore, and the result is always applied.
	 */
	private void populateCollections(List<String> colls, String db) {
		collectionCombo.removeAll();
		collectionLabels.clear();

		if (colls == null || colls.isEmpty()) {
			collectionCombo.add(NO_COLLECTIONS_LABEL);
			collectionCombo.setEnabled(false);
			updateSearchButton(false);
		} else {
			collectionCombo.setEnabled(true);
			collectionCombo.add(ALL_COLLECTIONS_LABEL);
			final String temp = db;

			colls.stream().map(c -> {
				StyledString label = Connection3.getStyledFieldLabel(getConnection(), temp, c);
				String labelStr = label.getString();

				collectionLabels.put(labelStr, c);
				return labelStr;
			}).sorted().forEach(collectionCombo::add);

			updateSearchButton(true);
		}

		collectionCombo.select(0);

		if (firstLoad || pendingCollectionSelect) {
			firstLoad = false;

			if (collection != null && !collection.isEmpty()) {
				String label = (String) collectionLabels.inverse()
						.getOrDefault(collection, collection);

				int idx = collectionCombo.indexOf(label);
				if (idx > 0) {
					collectionCombo.select(idx);
				}
			}
		}

		applyCollectionSelection();
	}

	public void updateTitle() {
		ClosableTabItem tabItem = SwtUtils.getClosableTabItem(this);
		if (tabItem == null || tabItem.isDisposed()) {
			return;
		}

		// For example, with the database shown in titles this reads "Search in: " + database label
		// + "." + collection label; without it, only the collection label follows.
		StyledString titleString = new StyledString();
		titleString.append("Search in: ");

		if (AppProperties.getInstance().isShowDbInCollectionsTab()) {
			titleString.append(Connection3.getStyledNameLabel(getConnection(), database));
			titleString.append(".");
		}

		titleString.append(TextUtils2.toStringOrEmpty(Connection3.getStyledFieldLabel(getConnection(), database, collection)));

		tabItem.setStyledText(titleString);
	}

	/**
	 * Turns the combo text back into a real name; placeholders have no mapping and come back
	 * unchanged.
	 */
	private String selectedCollectionName() {
		String label = collectionCombo.getText();
		return (String) collectionLabels.getOrDefault(label, label);
	}

	final String selectedDatabaseName() {
		String label = databaseCombo.getText();
		return (String) databaseLabels.getOrDefault(label, label);
	}

	/**
	 * A single item at index 0 is the no-databases placeholder; otherwise index 0 is "<all
	 * databases>". The placeholder constants are returned themselves, and callers compare against
	 * them with ==.
	 */
	private String selectedDatabaseOrPlaceholder() {
		if (databaseCombo.getSelectionIndex() == 0 && databaseCombo.getItems().length == 1) {
			return NO_DATABASES_LABEL;
		} else if (databaseCombo.getSelectionIndex() == 0) {
			return ALL_DATABASES_LABEL;
		}
		return selectedDatabaseName();
	}

	/**
	 * A single item at index 0 is either the "<all collections>" entry added under "<all
	 * databases>" or the no-collections placeholder, so the text tells them apart.
	 */
	private String selectedCollectionOrPlaceholder() {
		if (collectionCombo.getSelectionIndex() == 0 && collectionCombo.getItems().length == 1) {
			if (collectionCombo.getText().equals(ALL_COLLECTIONS_LABEL)) {
				return ALL_COLLECTIONS_LABEL;
			}
			return NO_COLLECTIONS_LABEL;
		} else if (collectionCombo.getSelectionIndex() == 0) {
			return ALL_COLLECTIONS_LABEL;
		}

		return selectedCollectionName();
	}

	void updateSearchButton(boolean enabled) {
		// searchButton is still null while buildSelectors runs, so those early calls do nothing.
		// Even with enabled true, the button stays off while the text is empty or no collections
		// exist.
		if (searchButton != null) {
			if (!searchText.getText().isEmpty() && selectedCollectionOrPlaceholder() != NO_COLLECTIONS_LABEL) {
				searchButton.setEnabled(enabled);
			} else {
				searchButton.setEnabled(false);
			}
		}
	}

	public Boolean isTimeSeries(String db, String collection) {
		Connection3 connection = getConnection();
		// null without a connection; otherwise getFlag answers for the database and collection.
		if (connection == null) {
			return null;
		} else {
			return connection.getFlag(db, collection);
		}
	}

	/**
	 * A null value becomes "", so an unknown flag is still saved as a string.
	 */
	private String booleanToString(Boolean b) {
		if (b == null) {
			return "";
		}
		return b.toString();
	}

	/**
	 * Only the exact text "true" gives TRUE; any other non-null text gives FALSE.
	 */
	private Boolean parseBoolean(String s) {
		if (s == null) {
			return null;
		}
		return s.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Uses the same keys the restoring constructor reads. The query values come from the live
	 * panel when it exists, or else from the saved fields, and skip and limit are stored as ints
	 * to match the (int) casts on restore.
	 */
	public SearchTab getTabState() {
		SearchTab tabState = new SearchTab();
		addConnectionInfo(tabState);

		tabState.put2("valueSearch", this.searchType.toString());
		if (this.database != null) {
			tabState.put2("database", this.database);
		}
		if (this.collection != null) {
			tabState.put2("collection", this.collection);
		}
		if (this.searchText != null) {
			tabState.put2("search", this.searchText.getText());
		}
		if (this.advancedPanel != null) {
			tabState.put2("query", this.advancedPanel.getFilter());
			tabState.put2("projection", this.advancedPanel.getProjection());
			tabState.put2("sort", this.advancedPanel.getSort());
			tabState.put2("limit", this.advancedPanel.getLimit());
			tabState.put2("skip", this.advancedPanel.getSkip());
		} else {
			tabState.put2("query", this.query);
			tabState.put2("projection", this.projection);
			tabState.put2("sort", this.sort);
			tabState.put2("limit", this.limit);
			tabState.put2("skip", this.skip);
		}

		if (this.matchCaseButton != null) {
			tabState.put2("matchCase", matchCaseButton.getSelection());
		}
		if (this.regexButton != null) {
			tabState.put2("regex", regexButton.getSelection());
		}
		// Saved only when both names are known, as the flag lookup needs both.
		if (this.database != null && this.collection != null) {
			tabState.put2("isTimeSeries", this.booleanToString(this.isTimeSeries(this.database, this.collection)));
		}
		return tabState;
	}

	@Override
	public AppState captureState() {
		return getTabState();
	}

}
