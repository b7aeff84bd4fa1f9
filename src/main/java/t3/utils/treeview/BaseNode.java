/*
 * Builds a connection tree panel: a filter box with a match-case toggle above a sash holding a
 * search-result table and the connection tree, and loads database and index contents in the
 * background. Filter changes call scheduleRefresh, which runs updateMatches on the UI thread; it
 * indexes connection, database and loaded object names with a token index and puts up to 100
 * name-sorted hits in matchedItems. When the hits change it fires updateScheduler, whose listeners
 * refill the result table and show or hide it in the sash. Unloaded databases are fetched through
 * the shared taskRunner; their results come back on the UI thread and are batched by queueUpdate
 * and flushPendingUpdates. The searchCancelled flag is set when the filter is cleared or the hits
 * overflow, and tells queued search-driven loads to discard themselves.
 */
package t3.utils.treeview;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.time.Duration;
import java.time.Instant;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.util.ToolItemToggleBinder;
import app.utils.AppInfo;
import app.utils.ArrayUtils2;
import app.utils.MoveToParentMenuListener;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.columns.ColumnModel;
import t3.utils.columns.ColumnView;
import t3.utils.columns.ItemSet;
import t3.utils.columns.SimpleColumn;
import t3.utils.columns.TableColumnsHost;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.ops.RateLimiter;
import t3.utils.ops.TaskHandle;
import app.utils.search.TokenIndex;
import app.utils.search.WhitespaceTokenizer;
import app.utils.settings.AppProperties;
import app.utils.settings.PreferenceManager;
import app.utils.settings.SettingsSavedListener;
import t3.utils.ad.enums.Experiment;
import t3.utils.widgets.CoalescingUpdater;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilteredTreeViewer;
public abstract class BaseNode {
	/**
	 * Cap on result rows. With 250 hits, updateMatches keeps the first 100 by name and appends a
	 * placeholder reading "at least 150 more".
	 */
	private static final int MAX_DISPLAYED_MATCHES = 100;
	protected final ServerTreeContentProvider contentProvider;
	ServerTreeLabelProvider labelProvider = new ServerTreeLabelProvider();
	public FilteredTreeViewer treeViewer;
	public Tree resultTree;
	private Composite parentComposite;
	private Composite rootComposite;
	private Composite filterBar;
	private ResizableSashForm sashForm;
	/**
	 * Current hits in display order, possibly ending with a PlaceholderNode. moveSelection indexes
	 * into it, and updateMatches replaces its contents in place only when the new list differs.
	 */
	private List matchedItems;
	/**
	 * Connection nodes to search; collectCandidates casts each element to ConnectionNode.
	 */
	private ArrayList sourceItems;
	/**
	 * Volatile because the tasks that taskRunner runs read it while the UI thread writes it. It is
	 * true while the filter is empty or the hit list overflowed, and background loads requested by
	 * a search then discard themselves.
	 */
	private volatile boolean searchCancelled = false;
	/**
	 * Fired by updateMatches after matchedItems changes; setupTree and createFilterBar each
	 * register a listener on it.
	 */
	private MoveToParentMenuListener updateScheduler;
	FilterTextBox filterText;
	private boolean caseSensitive;
	ColumnView searchSession;
	/**
	 * Supplies request ids to scheduleRefresh; lastRefreshId holds the id taken when the last
	 * accepted request ran.
	 */
	private AtomicLong refreshCounter;
	private long lastRefreshId;
	/**
	 * Nodes waiting for a viewer refresh, filled by queueUpdate and drained by
	 * flushPendingUpdates.
	 */
	private AbstractQueue pendingElements;
	/**
	 * queueUpdate compares against this to limit flushes, and the thread started by
	 * scheduleRefresh waits until two seconds past it.
	 */
	private Instant lastFlushTime;
	private CoalescingUpdater nextMatchAction;
	private CoalescingUpdater previousMatchAction;
	/**
	 * Databases already sent for background loading by collectCandidates. Entries expire one
	 * minute after being written or are evicted beyond 10,000, after which a database can be
	 * requested again.
	 */
	private Cache searchCache;
	/**
	 * Shared by all instances; both loaders enqueue through taskRunner, which wraps this executor.
	 */
	private static final ExecutorService searchExecutor = Executors.newCachedThreadPool();
	private static final RateLimiter taskRunner = RateLimiter.forExecutor(4, searchExecutor);

	static {
		// shutdownNow interrupts any loads still running when the application shuts down.
		AppInfo.addLowPriorityShutdownHook(searchExecutor::shutdownNow);
	}

	/**
	 * Order matters here: rootComposite must exist before createFilterBar, which adds a dispose
	 * listener to it. setupTree creates the result table in the sash before resultTree, so the
	 * table is the sash's first child.
	 */
	public BaseNode(Composite parent) {
		this.matchedItems = new ArrayList();
		this.sourceItems = new ArrayList();
		this.updateScheduler = new MoveToParentMenuListener();
		this.caseSensitive = false;
		this.refreshCounter = new AtomicLong(0L);
		this.lastRefreshId = -1L;
		this.pendingElements = new ConcurrentLinkedQueue();
		this.lastFlushTime = Instant.now();
		this.nextMatchAction = new FilterFocusAction(this);
		this.previousMatchAction = new FocusAction(this);
		this.searchCache = CacheBuilder.newBuilder().maximumSize(10L * 1000L).expireAfterWrite(1L, TimeUnit.MINUTES).build();
		this.parentComposite = parent;
		this.rootComposite = new FocusRestoringComposite(this, parent, 0);
		this.rootComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(1).spacing(0, 8).build());
		this.createFilterBar(this.rootComposite, parent);
		this.sashForm = new ResizableSashForm(this.rootComposite, 512);
		this.sashForm.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
		this.setupTree(this.sashForm);
		this.resultTree = (Tree)WidgetFactory2.treeFactory.createWidget(this.sashForm);
		this.resultTree.setLinesVisible(false);
		// Outside the dark theme the tree takes the filter bar's background. This is applied later
		// on the UI thread and skipped if the filter bar is disposed by then.
		if (!ThemeSettings.instance.isDarkTheme()) {
			this.resultTree.getDisplay().asyncExec(() -> {
				if (!SwtUtils.isWidgetDisposedOrNull(this.filterBar)) {
					this.resultTree.setBackground(this.filterBar.getBackground());
				}
			});
		}
		// The first weight goes to the result table, the second to the tree.
		this.sashForm.setWeights(new int[] { 30, 70 });
		final ShortcutTable e = new ShortcutTable();
		// true sends plain keys typed in the tree to searchAllFromFilter.
		this.bindKeys(e, true);
		ShortcutListeners.attachKeyListeners(this.resultTree, e);
		this.treeViewer = new TreeViewerAdapter(this, this.resultTree);
		this.contentProvider = new ServerTreeContentProvider(this.treeViewer, 15);
		this.contentProvider.setShowFunctions(AppProperties.getInstance().isShowFunctionsInConnectionTree());
		// In toolbar group "A", user and role visibility come from preferences; in any other group
		// both are always shown. The settings listener below repeats this rule.
		if (AppProperties.getInstance().getToolbarGroup(Experiment.GlobalToolbar).equals("A")) {
			this.contentProvider.setShowUsers(AppProperties.getInstance().isShowUsersInConnectionTree());
			this.contentProvider.setShowRoles(AppProperties.getInstance().isShowRolesInConnectionTree());
		}
		else {
			this.contentProvider.setShowUsers(true);
			this.contentProvider.setShowRoles(true);
		}
		// Re-applies visibility only when one of the three tree keys was saved, then refreshes. It
		// is removed when the tree is disposed.
		final SettingsSavedListener settingsListener = list -> {
			if (list.contains("showFunctionsInConnectionTree") || list.contains("showUsersInConnectionTree") || list.contains("showRolesInConnectionTree")) {
				this.contentProvider.setShowFunctions(AppProperties.getInstance().isShowFunctionsInConnectionTree());
				if (AppProperties.getInstance().getToolbarGroup(Experiment.GlobalToolbar).equals("A")) {
					this.contentProvider.setShowUsers(AppProperties.getInstance().isShowUsersInConnectionTree());
					this.contentProvider.setShowRoles(AppProperties.getInstance().isShowRolesInConnectionTree());
				}
				else {
					this.contentProvider.setShowUsers(true);
					this.contentProvider.setShowRoles(true);
				}
				this.treeViewer.refresh();
			}
		};
		AppProperties.getInstance().addSettingsSavedListener(settingsListener);
		this.resultTree.addDisposeListener(event -> AppProperties.getInstance().removeSettingsSavedListener(settingsListener));
		this.treeViewer.setContentProvider(this.contentProvider);
		final ServerTreeLabelProvider labelProvider = new ServerTreeLabelProvider();
		this.treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		this.treeViewer.setAutoExpandLevel(2);
		final Menu menu = new Menu(this.resultTree.getShell(), 8);
		this.resultTree.setMenu(menu);
		// For event type 3, a point with no tree item under it clears the selection.
		this.resultTree.addListener(3, event -> {
			if (this.resultTree.getItem(new Point(event.x, event.y)) == null) {
				this.resultTree.deselectAll();
			}
		});
		menu.addMenuListener(new MenuShownListener(this, menu));
		// The tree fills the sash until updateMatches finds hits; the listener in createFilterBar
		// toggles this.
		this.sashForm.setMaximizedControl(this.resultTree);
		SwtUtils.restoreSashWeights(parent.getShell(), "ConnectionTree.SearchResultSash", this.sashForm);
	}

	// Requests older than the last handled one are dropped; the thread flushes queued node updates once things calm down.
	final void scheduleRefresh() {
		// Each request takes a fresh id before it is queued. Two calls in one event cycle get ids
		// 1 and 2: the first runnable sees 1 >= -1, sets lastRefreshId to 3 and runs, and the
		// second sees 2 < 3 and is dropped. A later call gets 4 and runs. Display.getCurrent is
		// non-null only on a UI thread, so callers must be on one.
		final long requestId = this.refreshCounter.incrementAndGet();
		final Display current = Display.getCurrent();
		current.asyncExec(() -> {
			if (requestId >= this.lastRefreshId) {
				this.lastRefreshId = this.refreshCounter.incrementAndGet();
				this.updateMatches();
				// This thread polls every 250 ms until two seconds have passed since
				// lastFlushTime. It then flushes on the UI thread unless the display is gone. An
				// interrupted sleep is ignored and polling continues.
				new NamedThread(() -> {
					while (Instant.now().isBefore(this.lastFlushTime.plus(Duration.ofSeconds(2L)))) {
						try {
							Thread.sleep(250L);
						}
						catch (InterruptedException ex) {}
					}
					if (!current.isDisposed()) {
						current.asyncExec(this::flushPendingUpdates);
					}
				}, "search update thread").start();
			}
		});
	}

	/**
	 * Null means empty. Any other value must be an ArrayList of ConnectionNode, or the cast here
	 * or in collectCandidates fails. Every call reruns the search.
	 */
	final void setSourceItems(final Object o) {
		if (o == null) {
			this.sourceItems = new ArrayList();
		}
		else {
			this.sourceItems = (ArrayList)o;
		}
		this.scheduleRefresh();
	}

	/**
	 * b chooses where a plain key goes: true (the tree) to searchAllFromFilter via
	 * nextMatchAction, false (the result table and filter box) to searchAllNodes via
	 * previousMatchAction. Both clear the filter first.
	 */
	private void bindKeys(final ShortcutTable e, final boolean b) {
		e.forAction(ShortcutAction2.FIND_REPLACE_OPEN_FIND).handle(() -> this.filterText.forceFocus());
		e.forAction(ShortcutAction2.FIND_REPLACE_FIND_NEXT).perform(this::selectNext);
		e.forAction(ShortcutAction2.FIND_REPLACE_FIND_PREVIOUS).perform(this::selectPrevious);
		if (b) {
			e.forMatcher(ShortcutBinder.plainKeyMatcher()).perform(this::searchAllFromFilter);
		}
		else {
			e.forMatcher(ShortcutBinder.plainKeyMatcher()).perform(this::searchAllNodes);
		}
		// Key code 27 clears the filter and returns focus to the tree if the tree is still alive.
		e.forKeyCode(27).perform(() -> {
			this.resetFilter();
			if (!SwtUtils.isWidgetDisposedOrNull(this.resultTree)) {
				this.resultTree.setFocus();
			}
		});
	}

	public abstract void sU();

	private void searchAllFromFilter() {
		this.resetFilter();
		this.nextMatchAction.scheduleUpdate();
	}

	final void searchAllNodes() {
		this.resetFilter();
		this.previousMatchAction.scheduleUpdate();
	}

	private void selectPrevious() {
		this.moveSelection(-1);
	}

	/**
	 * Steps from the first selected result by n, clamped at 0 and never wrapped. With 5 matches
	 * and index 4 selected, n = 1 gives 5, equal to the size, so nothing happens; index 0 with n =
	 * -1 clamps to 0. With nothing selected the start index is 0, so n = 1 selects index 1. An
	 * empty match list always returns.
	 */
	final void moveSelection(final int n) {
		final List items = this.searchSession.getItemSet().getItems();
		int n2 = 0;
		if (!items.isEmpty()) {
			n2 = this.matchedItems.indexOf(items.get(0));
		}
		final int max = Math.max(0, Math.min(n2 + n, this.matchedItems.size()));
		if (this.matchedItems.size() <= max) {
			return;
		}
		this.selectMatch((TreeNode)this.matchedItems.get(max));
	}

	/**
	 * A node no longer among the matches falls back to moveSelection(-size). That clamps to index
	 * 0 and selects the first match. The node it passes is in matchedItems, so the recursion stops
	 * after one step.
	 */
	private void selectMatch(final TreeNode node) {
		if (node == null || !this.matchedItems.contains(node)) {
			this.moveSelection(-this.matchedItems.size());
			return;
		}
		this.searchSession.setItemSet(ItemSet.of(new TreeNode[] { node }));
		this.treeViewer.setSelection(new StructuredSelection(node), true);
	}

	private void selectNext() {
		this.moveSelection(1);
	}

	/**
	 * Builds the result table with Name and Details columns that share one EditGuard.
	 */
	private void setupTree(final ResizableSashForm sash) {
		this.searchSession = TableColumnsHost.create(sash, 0, false);
		this.searchSession.setStore(PreferenceManager.getDefault().subStore("AbstractConnectionTreeSearch"));
		final ColumnModel nameColumn = new SimpleColumn();
		final ColumnModel detailsColumn = new SimpleColumn();
		final ArrayList columns = Lists.newArrayList(new ColumnModel[] { nameColumn, detailsColumn });
		nameColumn.setText("Name");
		nameColumn.setWidth(300);
		final EditGuard editGuard = new EditGuard(this);
		nameColumn.setEditorProvider(editGuard);
		nameColumn.setMaskingUnit(new ConnectionLabelProvider(this));
		detailsColumn.setText("Details");
		detailsColumn.setWidth(200);
		detailsColumn.setEditorProvider(editGuard);
		detailsColumn.setMaskingUnit(new QualifiedNameLabelProvider(this));
		final ShortcutTable e = new ShortcutTable();
		// With a PlaceholderNode selected, a plain key maps to an empty action; this entry is
		// added before the plain-key entry from bindKeys.
		e.forMatcher(ShortcutBinder.plainKeyMatcher()).when(() -> this.getSelectedElement(this.searchSession) instanceof PlaceholderNode).perform(() -> {});
		this.bindKeys(e, false);
		this.searchSession.addListener(new TreeInputListener(this, e));
		// On each match change, the single selected node is remembered, the table is refilled from
		// matchedItems, and that node is selected again. If it dropped out, the first match is
		// selected instead.
		this.updateScheduler.onUpdate(() -> {
			final List items = this.searchSession.getItemSet().getItems();
			TreeNode node = null;
			if (items.size() == 1) {
				node = (TreeNode)items.get(0);
			}
			this.searchSession.setContents(this.matchedItems, columns);
			this.selectMatch(node);
			sash.layout(true, true);
		});
	}

	private void createFilterBar(final Composite composite, final Composite parent) {
		(this.filterBar = new Composite(composite, 0)).setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(true, false).build());
		this.filterBar.setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).marginSize(0, 0).margins(3, 0, Platform2.isMac() ? 4 : 0, 0).build());
		// The placeholder includes the first key combination for opening find, or nothing when
		// none is bound. It is recomputed when shortcuts are saved.
		final Supplier<String> supplier = () -> {
			final String formatFirstKeyCombination = ShortcutAction2.FIND_REPLACE_OPEN_FIND.formatFirstKeyCombination();
			return "Search open connections" + (formatFirstKeyCombination.isEmpty() ? "" : (" (" + formatFirstKeyCombination + ")"));
		};
		(this.filterText = new FilterTextBox(this.filterBar, supplier.get(), 2688)).setToolTipText("Filter open connections, databases, collections and views.");
		this.filterText.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 16777216).grab(true, false).indent(3, Platform2.isMac() ? 4 : 0).build());
		this.filterText.setBackground(composite.getBackground());
		// A non-empty value re-enables background loads; every change, including clearing,
		// schedules a refresh.
		this.filterText.addChangeListener((FilterChangeListener)() -> {
			if (this.filterText.getValue().isPresent()) {
				this.searchCancelled = false;
			}
			this.scheduleRefresh();
		});
		// Acts only on the shortcut settings key. It runs on the UI thread while the box is alive,
		// sets the new placeholder, and calls clearValue when the box is empty and unfocused.
		final SettingsSavedListener settingsListener = list -> SwtUtils.syncExecIfAlive(this.filterText, (Runnable)() -> {
			if (list.contains("shortcutManager")) {
				this.filterText.setPlaceholder(supplier.get());
				final Optional value = this.filterText.getValue();
				if (!this.filterText.isFocusControl() && value.isEmpty()) {
					this.filterText.clearValue();
				}
			}
		});
		AppProperties.getInstance().addSettingsSavedListener(settingsListener);
		this.rootComposite.addDisposeListener(event -> AppProperties.getInstance().removeSettingsSavedListener(settingsListener));
		// Shows the result pane only while matchedItems is non-empty.
		this.updateScheduler.onUpdate(() -> {
			if (this.matchedItems.isEmpty()) {
				this.sashForm.setMaximizedControl(this.resultTree);
			}
			else {
				this.sashForm.setMaximizedControl(null);
			}
		});
		final ShortcutTable e = new ShortcutTable();
		e.forMatcher(ShortcutBinder.plainKeyMatcher()).when(() -> this.getSelectedElement(this.searchSession) instanceof PlaceholderNode).perform(() -> {});
		this.bindKeys(e, false);
		e.forMatcher(ShortcutBinder.plainKeyMatcher()).bindAction(() -> {
			this.resetFilter();
			return false;
		});
		// These two key codes step backwards and forwards through the matches from the text box.
		e.forKeyCode(16777217).perform(this::selectPrevious);
		e.forKeyCode(16777218).perform(this::selectNext);
		ShortcutListeners.attachKeyListeners(this.filterText, e);
		final ToolBar bar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(this.filterBar);
		bar.setBackground(this.filterBar.getBackground());
		bar.setLayoutData(LayoutDataBuilder.create().indent(0, Platform2.isMac() ? 4 : 0).build());
		final ToolItem item = new ToolItem(bar, 32);
		item.setToolTipText("Match case");
		item.setImage(IconRegistry2.getIcon(GuiIcon.SearchMatchCaseSelected));
		// bind returns a runnable that sets the item's icon from caseSensitive; running it once
		// now applies the starting state.
		final Runnable run = ToolItemToggleBinder.bind(item, IconRegistry2.getIcon(GuiIcon.SearchMatchCase), () -> this.caseSensitive);
		run.run();
		// Toggling stores the new case mode, re-enables background loads and reruns the search
		// before refreshing the icon.
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			this.caseSensitive = item.getSelection();
			this.searchCancelled = false;
			this.scheduleRefresh();
			run.run();
		}));
	}

	private Object getSelectedElement(final ColumnView columnView) {
		final List items = columnView.getItemSet().getItems();
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Rebuilds the index from scratch on each call. Every candidate and its ancestors below the
	 * connection become entries keyed by node, then the query's whitespace tokens are looked up.
	 * In case-insensitive mode the query is lowercased and TokenIndex is told to ignore case. An
	 * empty query yields no matches and sets searchCancelled.
	 */
	private void updateMatches() {
		String s = this.filterText.getValue().orElse("");
		if (!this.caseSensitive) {
			s = s.toLowerCase();
		}
		List list = new ArrayList();
		if (!s.isEmpty()) {
			final Map map = new HashMap();
			for (final TreeNode node : (List<TreeNode>)this.collectCandidates()) {
				this.collectMatchEntries(node, map);
			}
			final TokenIndex index = new TokenIndex(false, this.caseSensitive);
			index.build(map.entrySet());
			final List<TreeNode> search = index.search(new WhitespaceTokenizer().tokenize(s));
			final int size = search.size();
			// Sorting happens before the limit, so the 100 shown are the first by name among all
			// hits, not the first found.
			list = search.stream().sorted(Comparator.comparing(TreeNode::getName)).limit(MAX_DISPLAYED_MATCHES).collect(Collectors.toList());
			if (size > MAX_DISPLAYED_MATCHES) {
				list.add(new PlaceholderNode(String.format("(at least %d more matches - search stopped)", size - MAX_DISPLAYED_MATCHES)));
				// Overflow also sets searchCancelled, so background loads queued for this search
				// drop themselves.
				this.searchCancelled = true;
			}
			else {
				this.searchCancelled = false;
			}
		}
		else {
			this.searchCancelled = true;
		}
		// Comparing first avoids firing listeners, which refill the table and relayout the sash,
		// when a refresh produced the same hits.
		if (!this.matchedItems.equals(list)) {
			this.matchedItems.clear();
			this.matchedItems.addAll(list);
			this.updateScheduler.fireUpdate();
		}
	}

	// Folders that are not loaded yet get loaded in the background, once per cache period.
	private List collectCandidates() {
		final List list = new ArrayList();
		final List list2 = new ArrayList();
		final List list3 = new ArrayList();
		// Only the first node seen for each Connection3 is used, so several tree nodes for one
		// connection are searched once.
		final HashSet<Connection3> set = new HashSet<Connection3>();
		this.sourceItems.forEach((Consumer<ConnectionNode>)connectionNode -> {
			if (set.contains(connectionNode.getConnection())) {
				return;
			}
			set.add(connectionNode.getConnection());
			list.add(connectionNode);
			((List<DatabaseNode>) connectionNode.getChildren()).forEach(b -> {
				int n = 0;
				list2.add(b);
				// Only loaded stores contribute children. If any of the seven stores is unloaded,
				// the database is requested through refreshNode with invalidate set, so a later
				// cleared or overflowing search can discard the request.
				for (final t3.utils.explorer.node.TreeNode folder : Lists.newArrayList(new t3.utils.explorer.node.TreeNode[] { b.getProcedureStore(), b.getFunctionStore(), b.getCollectionStore(), b.getViewStore(), b.getRoleStore(), b.getPipelineStore(), b.getSessionStore() })) {
					if (folder.isLoaded()) {
						list3.addAll(folder.getChildren());
					}
					else {
						n = 1;
					}
				}
				if (n != 0 && this.searchCache.getIfPresent(b) == null) {
					this.searchCache.put(b, b);
					this.refreshNode(b, true);
				}
			});
		});
		// Object nodes come first, then databases, then connections; updateMatches sorts hits by
		// name, so this order does not change the results.
		return (List)Stream.concat(list3.stream(), Stream.concat(list2.stream(), list.stream())).collect(Collectors.toList());
	}

	/**
	 * The queue is cleared even when the tree is gone, so nodes are not kept after disposal.
	 */
	private void flushPendingUpdates() {
		if (!this.pendingElements.isEmpty()) {
			if (SwtUtils.isWidgetAlive(this.resultTree)) {
				this.treeViewer.refreshElements(this.pendingElements.toArray(), true);
			}
			this.pendingElements.clear();
		}
	}

	// Updates are batched and flushed at most once per second from here.
	private void queueUpdate(final TreeNode node) {
		// Must run on the UI thread because it calls the viewer and the display timer.
		this.pendingElements.add(node);
		if (Instant.now().isAfter(this.lastFlushTime.plus(Duration.ofSeconds(1L)))) {
			this.flushPendingUpdates();
			this.lastFlushTime = Instant.now();
		}
		else {
			// a node queued within the second after a flush is flushed once that second is over
			this.resultTree.getDisplay().timerExec(1000, this::flushPendingUpdates);
		}
	}

	/**
	 * Walks up from node, adding it and each ancestor, and stops just below the first
	 * ConnectionNode ancestor. A connection is indexed only when it is the starting node. Keys are
	 * nodes, so an ancestor shared by many candidates is stored once.
	 */
	private void collectMatchEntries(final TreeNode node, final Map map) {
		TreeNode parentNode = node;
		final WhitespaceTokenizer tokenizer = new WhitespaceTokenizer();
		while (parentNode != null) {
			if (parentNode instanceof ConnectionNode) {
				map.put(parentNode, tokenizer.tokenize(parentNode.getName()));
			}
			if (parentNode instanceof DatabaseNode) {
				map.put(parentNode, tokenizer.tokenize(parentNode.getDisplayName()));
			}
			if (parentNode instanceof DatabaseObjectNode) {
				// Kinds hidden in the tree are left out of the index too: FunctionItem when
				// functions are hidden, ObjectNode when users are hidden, RoleNode when
				// roles are hidden.
				boolean b = true;
				if (parentNode instanceof FunctionItem && !this.contentProvider.getShowFunctions()) {
					b = false;
				}
				else if (parentNode instanceof ObjectNode && !this.contentProvider.getShowUsers()) {
					b = false;
				}
				else if (parentNode instanceof RoleNode && !this.contentProvider.getShowRoles()) {
					b = false;
				}
				if (b) {
					map.put(parentNode, tokenizer.tokenize(parentNode.getDisplayName()));
				}
			}
			parentNode = parentNode.getParentNode();
			if (parentNode instanceof ConnectionNode) {
				break;
			}
		}
	}

	/**
	 * Setting searchCancelled before the refresh makes pending search-driven loads discard
	 * themselves.
	 */
	private void resetFilter() {
		this.filterText.clearValue();
		this.searchCancelled = true;
		this.scheduleRefresh();
	}

	public boolean isTreeFocused() {
		final Control focusControl = this.resultTree.getDisplay().getFocusControl();
		return focusControl != null && focusControl == this.resultTree;
	}

	protected abstract void populateMenu(final Menu p0);

	protected abstract void onSelectionChanged(final Object p0);

	public void setPropertyValue(final String s, final String pathPrefix) {
		this.contentProvider.setPathPrefix(s, pathPrefix);
	}

	/**
	 * Uses the first selected item. A database node is used directly and an explorer node is
	 * mapped to its database. Anything else gives null, which refreshNodeAsync ignores.
	 */
	public void refreshSelectedNode() {
		final TreeItem[] selection = this.resultTree.getSelection();
		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}
		DatabaseNode databaseNode = null;
		if (selection[0].getData() instanceof DatabaseNode) {
			databaseNode = (DatabaseNode)selection[0].getData();
		}
		else if (selection[0].getData() instanceof t3.utils.explorer.node.TreeNode) {
			databaseNode = ((t3.utils.explorer.node.TreeNode)selection[0].getData()).getDatabase();
		}
		this.refreshNodeData(databaseNode);
	}

	/**
	 * The three public loaders differ only in the invalidate flag and the runnable run after
	 * loading.
	 */
	public void refreshNodeData(final DatabaseNode b) {
		this.refreshNodeAsync(b, false, () -> {});
	}

	public void refreshNode(final DatabaseNode b, final boolean b2) {
		this.refreshNodeAsync(b, b2, () -> {});
	}

	public void refreshNodeThen(final DatabaseNode b, final Runnable runnable) {
		this.refreshNodeAsync(b, false, runnable);
	}

	/**
	 * Queues a load of the database on taskRunner and applies it on the UI thread. If invalidate
	 * is set and searchCancelled is true when the task runs, the cache entry is dropped so a later
	 * search can request it again, and the handle is released without fetching. On failure the
	 * node is cleared and gets one error child under its collection store. On success loadContents
	 * queues each child for a batched refresh. The runnable runs on the common pool, not the UI
	 * thread, and never runs if the tree was disposed.
	 */
	private void refreshNodeAsync(final DatabaseNode b, final boolean invalidate, final Runnable runnable) {
		if (this.resultTree.isDisposed()) {
			return;
		}
		if (b == null) {
			return;
		}
		final Display d = this.resultTree.getDisplay();
		taskRunner.enqueue((Consumer<TaskHandle>)f -> {
			if (invalidate && this.searchCancelled) {
				Logger.debug("Search cancelled, discarding refresh request for database node " + b);
				this.searchCache.invalidate(b);
				if (f != null) {
					f.release();
				}
				return;
			}
			f.setDescription(b.getPath());
			b.getConnection().fetchDatabaseWith(b.getName(), (Consumer<Throwable>)e -> d.asyncExec(() -> {
					if (this.resultTree.isDisposed()) {
						return;
					}
					else if (e != null) {
						b.clear();
						new CollectionNode3("Couldn't load!", b.getCollectionStore()).setError(true);
						this.queueUpdate(b);
						CompletableFuture.runAsync(runnable);
					}
					else {
						b.loadContents((Consumer<t3.utils.explorer.node.TreeNode>)this::queueUpdate);
						this.queueUpdate(b);
						CompletableFuture.runAsync(runnable);
					}
			}), f);
		});
	}

	/**
	 * Only an IndexGroupNode selection does anything; the indexes of its collection are reloaded.
	 */
	public void reloadSelectedNode() {
		final TreeItem[] selection = this.resultTree.getSelection();
		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}
		final Object data = selection[0].getData();
		if (data instanceof IndexGroupNode) {
			this.loadChildren(((IndexGroupNode)data).getCollection());
		}
	}

	public void loadSelectedDatabase() {
		final TreeItem[] selection = this.resultTree.getSelection();
		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}
		final Object data = selection[0].getData();
		// The parent of an IndexGroupNode is cast to CollectionNode3, so the group must sit
		// directly under a collection.
		if (data instanceof IndexGroupNode) {
			this.loadChildren((CollectionNode3)((IndexGroupNode)data).getParentNode());
		}
	}

	public void loadSelectedSchema() {
		final TreeItem[] selection = this.resultTree.getSelection();
		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}
		if (selection[0].getData() instanceof CollectionNode3) {
			final CollectionNode3 collection = (CollectionNode3)selection[0].getData();
			this.loadChildren(collection);
			// A time-series collection also reloads the indexes of its "system.buckets." companion
			// collection in the same database.
			if (collection.isTimeSeries()) {
				this.loadChildren(collection.getOwningDatabase().findCollection("system.buckets." + collection.getName()));
			}
		}
		final Object data = selection[0].getData();
		if (data instanceof IndexGroupNode) {
			this.loadChildren((CollectionNode3)((IndexGroupNode)data).getParentNode());
		}
	}

	/**
	 * Views are skipped. On the UI thread the handle is released first, even if the tree was
	 * disposed, and a release error is only logged. The collection is then cleared and refilled,
	 * with index folder as parent, by one IndexNode per cached name or a single error node, before
	 * the viewer refreshes it. If the cache returns null, the collection stays cleared and is not
	 * refreshed.
	 */
	public void loadChildren(final CollectionNode3 collection) {
		if (collection.isView()) {
			return;
		}
		final Display d = this.resultTree.getDisplay();
		taskRunner.enqueue((Consumer<TaskHandle>)f -> {
			final Connection3 connection = collection.getConnection();
			connection.fetchIndexNames(collection.getDatabaseName(), collection.getName(), collection.isShowSystem(), (Consumer<Throwable>)e -> d.asyncExec(() -> {
				try {
					taskRunner.release(f);
				}
				catch (IllegalStateException ex) {
					Logger.error(ex);
				}
				if (this.resultTree.isDisposed()) {
					return;
				}
				else {
					collection.clear();
					if (e != null) {
						new IndexNode(new TreeItemData("Couldn't load!"), collection.getIndexFolder()).setError(true);
						this.treeViewer.refresh(collection, true);
					}
					else {
						final List indexes = connection.getIndexNamesCached(collection.getDatabaseName(), collection.getName(), collection.isShowSystem());
						if (null == indexes) {
							return;
						}
						else {
							for (final TreeItemData index : (List<TreeItemData>)indexes) {
								new IndexNode(index, collection.getIndexFolder());
							}
							this.treeViewer.refresh(collection, true);
						}
					}
				}
			}));
		});
	}

	/**
	 * Returns null for anything that is not a TreeNode.
	 */
	public Connection4 getConnectionOf(final Object o) {
		if (o instanceof TreeNode) {
			return ((TreeNode)o).getConnection().getInfo();
		}
		return null;
	}

	public FilteredTreeViewer getTreeViewer() {
		return this.treeViewer;
	}

	public Composite getParent() {
		return this.parentComposite;
	}

	public Control getControl() {
		return this.rootComposite;
	}

	public ConnectionNode findDatabaseNode(final Connection3 connection) {
		return this.contentProvider.findDatabaseNode(connection);
	}

	public DatabaseNode findNode(final Connection3 connection, final String s) {
		return this.contentProvider.findCollectionNode(connection, s);
	}

	/**
	 * A null element clears the selection; b is passed to the viewer as its reveal flag.
	 */
	public void selectElement(final Object o, final boolean b) {
		final StructuredSelection structuredSelection = (o == null) ? new StructuredSelection() : new StructuredSelection(o);
		this.treeViewer.setSelection(structuredSelection, b);
	}

	public TreeItem[] getSelectedItems() {
		return this.resultTree.getSelection();
	}

	public Tree getTree() {
		return this.resultTree;
	}

	public void refreshAll() {
		this.treeViewer.refresh(true);
	}

	public FilterTextBox getFilterField() {
		return this.filterText;
	}
}
