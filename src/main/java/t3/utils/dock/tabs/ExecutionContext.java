package t3.utils.dock.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabRestoreErrorPanel;
import app.utils.NestedMap;
import app.utils.RefreshableContainer;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A dock host: the tab folders of one shell, arranged in nested sash forms. The primary host lives
 * in the main shell ({@link ViewManager}), every undocked tab gets a host in its own shell
 * ({@link MoveDownListener}). All live hosts are kept in a static list, so a host can be found
 * from any of its widgets' shells.
 * 
 * <p> The arrangement is saved into a state as a tree under "layout": a folder node holds its
 * tabs (title, color and a reference to the content's own state) and the selected index, a sash
 * node holds its orientation, weights and children. </p>
 */
public abstract class ExecutionContext {
	
	/**
	 * Set once the user has agreed to close a closable host; later shell closes skip the checks.
	 */
	static boolean aborted = false;
	
	/**
	 * Guarded by its own monitor; readers take a copy through getAllHosts so they can iterate
	 * while hosts are added or disposed.
	 */
	private static final List<ExecutionContext> hosts = new ArrayList<>();
	
	/**
	 * Every folder of this host, in creation order.
	 */
	final List<TabContainer> folders = new ArrayList<>();
	
	/**
	 * The folders of this host's shell, most recently selected first.
	 */
	final List<TabContainer> deprecatedFolders = new ArrayList<>();
	
	/**
	 * Shown above the folders while a saved session is restored, null otherwise.
	 */
	ProgressBar restoreProgress;
	
	Label restoreLabel;
	
	private Timer restoreTimer;
	
	private boolean restoring = false;
	
	private final Composite panelComposite;
	
	private final Composite rootComposite;
	
	private final Consumer createMenuCallback;
	
	private final EventHub eventHub = new EventHub();
	
	private final TabDragListener dragListener = new TabDragListener(this);
	
	private TabItem2 activeItem;
	
	protected ExecutionContext(Composite parent, Consumer createMenuCallback) {
		
		this.createMenuCallback = createMenuCallback;
		
		// A shell without a layout would give the panel composite no size.
		if (parent instanceof Shell && parent.getLayout() == null) {
			parent.setLayout(new FillLayout());
		}
		
		panelComposite = new Composite(parent, SWT.NONE);
		panelComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());
		// GridData suits only a GridLayout parent, so the grab data is set only then.
		if (parent.getLayout() instanceof GridLayout) {
			panelComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		}
		
		// The folders live in their own composite so the restore label and progress bar can sit
		// above them in the panel.
		rootComposite = new Composite(panelComposite, SWT.NONE);
		rootComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());
		rootComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		// The timer is stopped so no progress task keeps firing for a dead host.
		panelComposite.addDisposeListener(e -> {
			stopRestoreTimer();
			dragListener.dispose();
			synchronized (hosts) {
				hosts.remove(this);
			}
		});
		
		// Activating the shell refreshes every registered member of the event hub.
		panelComposite.getShell().addListener(SWT.Activate, e -> eventHub.refreshAll());
		
		synchronized (hosts) {
			// The host is listed only once its widgets exist.
			hosts.add(this);
		}
	}
	
	/**
	 * @return The shell this host lives in.
	 */
	protected abstract Shell createShell();
	
	/**
	 * Called after tabs are selected or the arrangement changed.
	 * 
	 * @param structureChanged Whether folders or tabs were added or removed.
	 * @param start Whether this is the first pass after the host was built.
	 */
	public abstract void updateControls(boolean structureChanged, boolean start);
	
	/**
	 * Called whenever a tab or folder was added or removed.
	 */
	public abstract void onStructureChanged();
	
	// ------------------------------------------------------------------------------------------
	// the hosts
	
	/**
	 * @return Every live host.
	 */
	public static List<ExecutionContext> getAllHosts() {
		synchronized (hosts) {
			return new ArrayList<>(hosts);
		}
	}
	
	/**
	 * Finds the host living in a shell. A shell without a host (a dialog, say) gets the primary
	 * host.
	 * 
	 * @param shell Shell to look up, may be null.
	 * @return The host of the shell, the primary one, or null when there is none at all.
	 */
	public static ExecutionContext getHost(Shell shell) {
		// An exact shell match wins even after a primary host has been seen; disposed hosts never
		// match.
		ExecutionContext primary = null;
		for (ExecutionContext host : getAllHosts()) {
			if (host.isDisposed())
				continue;
			if (shell != null && host.getShell() == shell)
				return host;
			if (host.isPrimary())
				primary = host;
		}
		// a dialog's parent shell may hold the host
		if (shell != null && shell.getParent() instanceof Shell) {
			// Climbs the parent chain; a chain without a host of its own yields the primary host,
			// and null when there is none.
			ExecutionContext owner = getHost((Shell)shell.getParent());
			if (owner != null)
				return owner;
		}
		return primary;
	}
	
	/**
	 * @return The tabs of every live host.
	 */
	public static List<TabItem2> getTabs() {
		List<TabItem2> tabs = new ArrayList<>();
		for (ExecutionContext host : getAllHosts()) {
			if (!host.isDisposed())
				tabs.addAll(Arrays.asList(host.getAllItems()));
		}
		return tabs;
	}
	
	/**
	 * Asks whether every open tab of every host may be closed, for leaving the application
	 * without session restore.
	 * 
	 * @return Whether the application may exit.
	 */
	public static boolean confirmExit() {
		for (ExecutionContext host : getAllHosts()) {
			if (host.isDisposed())
				continue;
			for (TabContainer folder : host.getFolders()) {
				// The first folder with an unsaved tab stops the check; with no hosts the answer
				// is true.
				if (!folder.allTabsSaved())
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Drops the host of a shell from the list of live hosts.
	 */
	protected void unregisterHost(Shell shell) {
		synchronized (hosts) {
			// Matches by shell, so every host of that shell goes; a null shell removes every
			// disposed host, as their getShell returns null.
			hosts.removeIf(host -> host.getShell() == shell);
		}
	}
	
	// ------------------------------------------------------------------------------------------
	// properties
	
	public boolean isPrimary() {
		return false;
	}
	
	public boolean isDetached() {
		return false;
	}
	
	public boolean canClose() {
		return true;
	}
	
	public boolean isDisposed() {
		// A host counts as disposed as soon as its panel composite is.
		return panelComposite.isDisposed();
	}
	
	/**
	 * @return Whether the host holds content of its own that tab moves must leave alone.
	 */
	protected boolean supportsDetach() {
		return false;
	}
	
	/**
	 * @return The folder new tabs go to when no folder was active, or null for the first one.
	 */
	protected TabContainer getDefaultFolder() {
		return null;
	}
	
	public Shell getShell() {
		// Callers must expect null once the host is disposed.
		if (panelComposite.isDisposed())
			return null;
		return panelComposite.getShell();
	}
	
	/**
	 * @return The composite holding the restore progress and the root composite.
	 */
	public Composite getPanelComposite() {
		return panelComposite;
	}
	
	/**
	 * @return The composite holding the top folder or sash.
	 */
	public Composite getRootComposite() {
		return rootComposite;
	}
	
	EventHub getEventHub() {
		return eventHub;
	}
	
	// ------------------------------------------------------------------------------------------
	// folders
	
	public List<TabContainer> getFolders() {
		// Disposed folders are pruned on each call; the host's own list is returned, so callers
		// that remove folders while iterating must copy it.
		folders.removeIf(Control::isDisposed);
		return folders;
	}
	
	/**
	 * Creates the first folder when the host has none.
	 * 
	 * @return The first folder of the host.
	 */
	public TabContainer getRootFolder() {
		if (getFolders().isEmpty()) {
			// createFolder adds the folder to the list, so index 0 exists below.
			TabContainer folder = createFolder(rootComposite);
			folder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		}
		return folders.get(0);
	}
	
	/**
	 * @return The folder selected last, or the default or first folder.
	 */
	public TabContainer getActiveFolder() {
		// The most recently selected live folder wins; otherwise the default folder, and last the
		// root folder, which is created if needed.
		deprecatedFolders.removeIf(Control::isDisposed);
		if (!deprecatedFolders.isEmpty())
			return deprecatedFolders.get(0);
		TabContainer folder = getDefaultFolder();
		if (folder != null && !folder.isDisposed())
			return folder;
		return getRootFolder();
	}
	
	private TabContainer createFolder(Composite parent) {
		TabContainer folder = new TabContainer(this, parent);
		addFolder(folder);
		return folder;
	}
	
	/**
	 * Registers a new folder with this host and installs its listeners.
	 */
	public void addFolder(TabContainer folder) {
		folders.add(folder);
		// A new folder goes to the end of the recency list; it moves to the front only once one of
		// its tabs is activated.
		deprecatedFolders.add(folder);
		
		Shell shell = folder.getShell();
		TabShellCloseListener closeListener = new TabShellCloseListener(this, folder);
		shell.addShellListener(closeListener);
		// The shell listener goes with the folder, so a shell that outlives it no longer calls the
		// listener.
		folder.addDisposeListener(e -> {
			if (!shell.isDisposed())
				shell.removeShellListener(closeListener);
		});
		
		folder.addListener(SWT.MenuDetect, new TabContextMenuListener(this, folder));
		folder.addSelectionListener(new ItemSelectListener(this));
		folder.addSelectionListener(new TabActivateListener(this, shell));
		folder.addSelectionListener(new DelegatingSelectionListener(this));
		folder.addFocusListener(new TabFocusListener(this));
		folder.addMouseListener(new TabMouseListener(this, folder));
		folder.addPaintListener(e -> TabPainter.paintTabs(folder, e));
		dragListener.install(folder);
	}
	
	// ------------------------------------------------------------------------------------------
	// tabs
	
	/**
	 * Creates a tab at the end of a folder.
	 */
	public TabItem2 createTabItem(TabContainer folder, boolean detachable) {
		// Index equal to the item count appends the tab.
		TabItem2 item = new TabItem2(folder, folder.getItemCount(), detachable);
		onStructureChanged();
		return item;
	}
	
	/**
	 * @return The tabs of all folders of this host.
	 */
	public TabItem2[] getAllItems() {
		List<TabItem2> items = new ArrayList<>();
		for (TabContainer folder : getFolders()) {
			items.addAll(Arrays.asList(folder.getTabs()));
		}
		return items.toArray(new TabItem2[items.size()]);
	}
	
	public int countItems() {
		int count = 0;
		for (TabContainer folder : getFolders()) {
			count += folder.getItemCount();
		}
		return count;
	}
	
	public TabItem2 findItemFor(BaseComposite content) {
		for (TabContainer folder : getFolders()) {
			TabItem2 item = folder.getTabFor(content);
			if (item != null)
				return item;
		}
		return null;
	}
	
	/**
	 * Selects the tab of a content and makes it the active one.
	 */
	public void activateItem(BaseComposite content) {
		TabItem2 item = findItemFor(content);
		if (item == null)
			return;
		item.getFolder().setSelection(item);
		setActiveItem(item);
	}
	
	public void setActiveItem(TabItem2 item) {
		// Re-activating the same tab returns early, without saving or updating controls.
		if (item == activeItem)
			return;
		activeItem = item;
		if (item != null && !item.isDisposed()) {
			TabContainer folder = item.getFolder();
			// The tab's folder becomes the most recently selected one; a null or disposed tab only
			// clears the active tab.
			deprecatedFolders.remove(folder);
			deprecatedFolders.add(0, folder);
		}
		persistActiveState();
		updateControls(false, false);
	}
	
	/**
	 * @return The tab that was activated last, or the selection of the active folder.
	 */
	public TabItem2 getActiveTab() {
		// A disposed active tab falls back to the selection of the active folder.
		if (activeItem != null && !activeItem.isDisposed())
			return activeItem;
		return getSelectedTab();
	}
	
	/**
	 * @return The selected tab of the active folder.
	 */
	public TabItem2 getSelectedTab() {
		TabContainer folder = getActiveFolder();
		return folder == null ? null : folder.getSelectedTab();
	}
	
	/**
	 * @return The content of the active tab, or null.
	 */
	public BaseComposite getCurrentComposite() {
		TabItem2 item = getActiveTab();
		return item == null ? null : item.getContent();
	}
	
	/**
	 * Called when a tab's title or color changed.
	 */
	public void onItemChanged(TabItem2 item) {
		saveSession();
	}
	
	/**
	 * Saves which tab is active, on focus and selection changes.
	 */
	protected void persistActiveState() {
		saveSession();
	}
	
	/**
	 * Cleans up after a tab left its folder: empty folders go away, except the last one, and
	 * sash forms left with a single child are dissolved.
	 */
	protected void removeTab(TabItem2 tab) {
		// Cleared so getActiveTab falls back to the folder selection.
		if (tab == activeItem)
			activeItem = null;
		
		// Iterates a copy because removeFolder shrinks the list; the size is checked on each pass,
		// so of three empty folders two go and one stays.
		for (TabContainer folder : new ArrayList<>(getFolders())) {
			if (folder.getItemCount() == 0 && getFolders().size() > 1)
				removeFolder(folder);
		}
		onStructureChanged();
		saveSession();
	}
	
	private void removeFolder(TabContainer folder) {
		// Read before dispose, since a disposed control throws on getParent.
		Composite parent = folder.getParent();
		folders.remove(folder);
		deprecatedFolders.remove(folder);
		folder.dispose();
		
		if (parent instanceof SashForm) {
			collapseSash((SashForm)parent);
		}
		// The folder's neighbours grow into the freed space.
		rootComposite.layout(true, true);
	}
	
	/**
	 * Replaces a sash form that has a single child left by that child.
	 */
	private void collapseSash(SashForm sash) {
		List<Control> children = sashChildren(sash);
		// A sash form with no folder or sash form left is handed to ShellDisposer.
		if (children.isEmpty()) {
			new ShellDisposer(this).accept(sash);
			return;
		}
		if (children.size() > 1)
			return;
		
		// The single child takes the sash form's place: same parent, same position among its
		// siblings and same layout data; it is moved before the sash form is disposed.
		Control child = children.get(0);
		Composite parent = sash.getParent();
		child.setParent(parent);
		child.moveAbove(sash);
		child.setLayoutData(sash.getLayoutData());
		sash.dispose();
		parent.layout(true, true);
	}
	
	private static List<Control> sashChildren(SashForm sash) {
		List<Control> children = new ArrayList<>();
		for (Control child : sash.getChildren()) {
			// the sash form's own dividers are Sash widgets
			if (child instanceof TabContainer || child instanceof SashForm)
				children.add(child);
		}
		return children;
	}
	
	/**
	 * Moves a tab into another folder of any host.
	 */
	public void moveTab(TabItem2 tab, TabContainer folder, int index) {
		TabItem2 moved = tab.moveToFolder(folder, index);
		folder.getDockManager().setActiveItem(moved);
	}
	
	/**
	 * Moves a tab into a new folder beside its own one.
	 * 
	 * @param tab Tab to move.
	 * @param orientation {@link SWT#HORIZONTAL} to put the new folder on the right,
	 * {@link SWT#VERTICAL} to put it below.
	 */
	public void splitTab(TabItem2 tab, int orientation) {
		TabContainer folder = tab.getFolder();
		Composite parent = folder.getParent();
		Object layoutData = folder.getLayoutData();
		
		// The new sash form takes the folder's slot and layout data; the folder becomes its first
		// child.
		SashForm sash = new NumberedSash(parent, orientation | SWT.SMOOTH);
		sash.setLayoutData(layoutData);
		sash.moveAbove(folder);
		
		int[] parentWeights = parent instanceof SashForm ? ((SashForm)parent).getWeights() : null;
		
		folder.setParent(sash);
		TabContainer newFolder = createFolder(sash);
		// The old and new folder get equal halves.
		sash.setWeights(new int[] { 1, 1 });
		if (parentWeights != null) {
			((SashForm)parent).setWeights(parentWeights);
		}
		
		// The tab ends up first in the new folder and becomes the active tab.
		moveTab(tab, newFolder, 0);
		parent.layout(true, true);
		onStructureChanged();
		saveSession();
	}
	
	/**
	 * Moves a tab into a new shell of its own, at a display location.
	 * 
	 * @param tab Tab to move.
	 * @param location Display location for the new shell; null places it over the old folder.
	 */
	public void detachTab(TabItem2 tab, Point location) {
		Rectangle bounds = null;
		TabContainer folder = tab.getFolder();
		Rectangle folderBounds = folder.getBounds();
		if (location == null) {
			Point origin = folder.getScreenLocation();
			// With no location the new shell sits 30 pixels right of and below the folder's screen
			// origin.
			location = new Point(origin.x + 30, origin.y + 30);
		}
		// At least 400 by 300: a 250 by 500 folder gives a 400 by 500 shell.
		bounds = new Rectangle(location.x, location.y, Math.max(folderBounds.width, 400),
				Math.max(folderBounds.height, 300));
		
		Shell shell = createDetachShell(bounds);
		// The new shell gets a host of its own; the tab goes into that host's root folder.
		MoveDownListener host = new MoveDownListener(shell, createMenuCallback);
		moveTab(tab, host.getRootFolder(), 0);
		host.getRootComposite().layout(true, true);
		// Opened only after the tab is in place and laid out.
		shell.open();
	}
	
	/**
	 * Creates the shell for an undocked host.
	 * 
	 * @param bounds Bounds of the shell, or null to leave them to the platform.
	 */
	public Shell createDetachShell(Rectangle bounds) {
		Shell main = AppWindow.getShell();
		// Without a main window the display comes from SwtUtils.
		Shell shell = new Shell(main != null ? main.getDisplay() : SwtUtils.getDisplay(), SWT.SHELL_TRIM);
		shell.setLayout(new FillLayout());
		if (main != null) {
			shell.setText(main.getText());
			SwtUtils.copyShellImages(main, shell);
		}
		if (bounds != null) {
			shell.setBounds(bounds);
		}
		if (createMenuCallback != null) {
			createMenuCallback.accept(shell);
		}
		return shell;
	}
	
	public void disposeAllTabs() {
		for (TabItem2 item : getAllItems()) {
			if (!item.isDisposed())
				item.dispose();
		}
	}
	
	// ------------------------------------------------------------------------------------------
	// session state
	
	/**
	 * Saves the session of a host that keeps a state; others have none to save.
	 */
	public void saveSession() {
		// Skipped while restoring, so a layout still being rebuilt never replaces the saved
		// session; only an initialized stateful host saves.
		if (restoring || isDisposed())
			return;
		if (this instanceof StatefulObject) {
			StatefulObject self = (StatefulObject)this;
			if (self.isInitialized())
				self.saveOwnState();
		}
	}
	
	/**
	 * Logs the arrangement of the folders, for diagnosis.
	 */
	public void dumpState() {
		Logger.debug("{0}: {1}", this, describe(topControl()));
	}
	
	private String describe(Control control) {
		if (control instanceof TabContainer) {
			return control + Arrays.toString(((TabContainer)control).getTabs());
		} else if (control instanceof SashForm) {
			StringBuilder text = new StringBuilder(control.toString()).append('(');
			for (Control child : sashChildren((SashForm)control)) {
				text.append(describe(child)).append(' ');
			}
			return text.append(')').toString();
		}
		return String.valueOf(control);
	}
	
	private Control topControl() {
		for (Control child : rootComposite.getChildren()) {
			if (child instanceof TabContainer || child instanceof SashForm)
				return child;
		}
		return null;
	}
	
	/**
	 * Writes the arrangement of folders and tabs into a state.
	 */
	protected void storeLayout(AppState state) {
		Control top = topControl();
		// With no folder or sash form nothing is written under "layout".
		if (top != null)
			state.put2("layout", storeNode(state, top));
	}
	
	private Map<String, Object> storeNode(AppState state, Control control) {
		Map<String, Object> node = new HashMap<>();
		// Sash nodes hold their children recursively, in the same order as their weights.
		if (control instanceof SashForm) {
			SashForm sash = (SashForm)control;
			List<Object> children = new ArrayList<>();
			for (Control child : sashChildren(sash)) {
				children.add(storeNode(state, child));
			}
			List<Integer> weights = new ArrayList<>();
			for (int weight : sash.getWeights()) {
				weights.add(weight);
			}
			node.put("type", "sash");
			node.put("orientation", sash.getOrientation());
			node.put("weights", weights);
			node.put("children", children);
		} else {
			TabContainer folder = (TabContainer)control;
			List<Object> tabs = new ArrayList<>();
			for (TabItem2 tab : folder.getTabs()) {
				BaseComposite content = tab.getContent();
				// Tabs without live content are left out of the saved list.
				if (content == null || content.isDisposed())
					continue;
				Map<String, Object> entry = new HashMap<>();
				entry.put("text", tab.getText());
				entry.put("detachable", tab.isDetachable());
				entry.put("closeable", tab.isCloseable());
				entry.put("showClose", tab.getShowClose());
				if (tab.getColor() != null) {
					// The color is saved as a single int and read back by applyNode with intToRgb.
					entry.put("color", SwtUtils.rgbToInt(tab.getColor().getRGB()));
				}
				// The content saves its own state; the tab entry only keeps the reference to it.
				entry.put("content", content.createSubState(state));
				tabs.add(entry);
			}
			node.put("type", "folder");
			node.put("tabs", tabs);
			// No selection (-1) is saved as 0.
			node.put("selected", Math.max(0, folder.getSelectionIndex()));
			// Only the most recently selected folder is marked active.
			node.put("active", deprecatedFolders.indexOf(folder) == 0);
		}
		return node;
	}
	
	/**
	 * Writes the host's own settings, the bounds of its shell, into a state.
	 */
	protected void storeState(AppState state) {
		Shell shell = getShell();
		if (shell == null)
			return;
		Rectangle bounds = shell.getBounds();
		// Saved as [x, y, width, height], the order restoreState reads.
		state.put2("bounds", Arrays.asList(bounds.x, bounds.y, bounds.width, bounds.height));
		state.put2("maximized", shell.getMaximized());
	}
	
	/**
	 * Rebuilds the folders and sash forms saved by {@link #storeLayout(AppState)}. The tabs get
	 * their content later, one by one, while a progress bar is shown.
	 */
	protected void applyLayout(AppState state) {
		Object layout = state.get("layout");
		// Set before any folder or tab is built so their saves are suppressed; only finishRestore
		// clears it.
		restoring = true;
		showRestoreProgress();
		if (layout instanceof Map) {
			applyNode(rootComposite, (Map)layout, true);
		}
		// Guarantees one folder when the layout is missing or not a map.
		getRootFolder();
	}
	
	private void applyNode(Composite parent, Map node, boolean top) {
		Control created;
		if ("sash".equals(node.get("type"))) {
			// The saved orientation is combined with SWT.SMOOTH as in splitTab.
			SashForm sash = new NumberedSash(parent, ((Number)node.get("orientation")).intValue() | SWT.SMOOTH);
			for (Object child : (List)node.get("children")) {
				applyNode(sash, (Map)child, false);
			}
			List weights = (List)node.get("weights");
			int[] values = new int[weights.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = ((Number)weights.get(i)).intValue();
			}
			// Weights are applied only when their count matches the children, since
			// SashForm.setWeights rejects a wrong length.
			if (values.length == sashChildren(sash).size())
				sash.setWeights(values);
			created = sash;
		} else {
			TabContainer folder = createFolder(parent);
			List tabs = (List)node.get("tabs");
			for (Object entry : tabs) {
				NestedMap values = new NestedMap((Map)entry);
				Boolean detachable = (Boolean)values.get("detachable");
				// Tabs are appended in their saved order; a missing "detachable" value means
				// detachable.
				TabItem2 tab = new TabItem2(folder, folder.getItemCount(), detachable == null || detachable);
				tab.setText((String)values.get("text"));
				if (values.get("closeable") != null)
					tab.setCloseable((Boolean)values.get("closeable"));
				if (values.get("showClose") != null)
					tab.setShowClose((Boolean)values.get("showClose"));
				if (values.get("color") != null) {
					tab.setColor(SwtUtils.toSwtColor(SwtUtils.intToRgb((Integer)values.get("color"))));
				}
				// The saved state itself is used, not a copy.
				restoreItem(tab, values, false);
			}
			Number selected = (Number)node.get("selected");
			// A saved selection beyond the tab count is ignored.
			if (selected != null && selected.intValue() < folder.getItemCount())
				folder.setSelection(selected.intValue());
			if (Boolean.TRUE.equals(node.get("active"))) {
				// The folder saved as active goes to the front of the recency list.
				deprecatedFolders.remove(folder);
				deprecatedFolders.add(0, folder);
			}
			created = folder;
		}
		if (top) {
			// Only the top node gets grab data; children of a sash form are sized by its weights.
			created.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		}
	}
	
	/**
	 * Restores a tab's content from its saved state. A content that cannot be restored is replaced
	 * by a panel saying so.
	 * 
	 * @param tab Tab to fill.
	 * @param entry Saved values of the tab; "content" references the content's state.
	 * @param transform Whether the content is restored from a copy of its state with new ids,
	 * so that the original stays untouched.
	 */
	protected void restoreItem(TabItem2 tab, NestedMap entry, boolean transform) {
		Map reference = (Map)entry.get("content");
		// Without a reference the tab is left without content.
		if (reference == null)
			return;
		
		KeyValues context = new KeyValues("parent", tab.getFolder(), "tabItem", tab, "appWindow",
				AppWindow.getInstance());
		BaseComposite content = null;
		AppState state = null;
		try {
			String id = (String)reference.get("id");
			// A missing id gives a null state, which is still passed to instantiate.
			state = id == null ? null : app.utils.state.StateManager.getInstance().getState(id);
			if (state != null && transform)
				state = state.copy();
			content = (BaseComposite)StatefulObject.instantiate(BaseComposite.class, state, context);
		} catch (Exception e) {
			Logger.error(e, "Tab {0} could not be restored", tab.getText());
		}
		
		// The tab can be disposed while its content was built; the content is then disposed
		// instead of being left without a tab.
		if (tab.isDisposed()) {
			if (content != null)
				content.dispose();
			return;
		}
		if (content == null) {
			// The panel gets the state, which may be null.
			content = TabRestoreErrorPanel.create(tab.getFolder(), state, context);
		}
		tab.setControl(content);
	}
	
	/**
	 * Restores the shell bounds saved by {@link #storeState(AppState)}.
	 */
	protected void restoreState(AppState state) {
		Shell shell = getShell();
		List bounds = (List)state.get("bounds");
		// Only a detached host takes saved bounds; the primary shell keeps its own placement.
		if (shell == null || bounds == null || !isDetached())
			return;
		shell.setBounds(((Number)bounds.get(0)).intValue(), ((Number)bounds.get(1)).intValue(),
				((Number)bounds.get(2)).intValue(), ((Number)bounds.get(3)).intValue());
		if (Boolean.TRUE.equals(state.get("maximized")))
			shell.setMaximized(true);
	}
	
	/**
	 * Ends a restore: hides the progress, runs the selected tabs' deferred work and saves the
	 * session.
	 */
	protected void finishRestore() {
		hideRestoreProgress();
		// Cleared before setActiveItem, so the save it triggers goes through.
		restoring = false;
		for (TabContainer folder : getFolders()) {
			TabItem2 selected = folder.getSelectedTab();
			if (selected != null)
				selected.runDeferred();
		}
		TabItem2 active = getSelectedTab();
		if (active != null)
			setActiveItem(active);
		updateControls(true, false);
		saveSession();
	}
	
	/**
	 * Stops showing the restore progress; the tabs restored so far stay.
	 */
	public void abortRestore() {
		// Only the progress goes; restoring stays set, so sessions are not saved until
		// finishRestore.
		if (restoring)
			hideRestoreProgress();
	}
	
	private void showRestoreProgress() {
		restoreLabel = new Label(panelComposite, SWT.NONE);
		restoreLabel.setText("Restoring tabs");
		restoreLabel.setLayoutData(LayoutDataBuilder.create().indent(5, 5).build());
		// The label and the bar are placed above the folders in the panel's grid.
		restoreLabel.moveAbove(rootComposite);
		
		restoreProgress = new ProgressBar(panelComposite, SWT.HORIZONTAL);
		restoreProgress.setMaximum(100);
		restoreProgress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		restoreProgress.moveAbove(rootComposite);
		panelComposite.layout(true, true);
		
		// A daemon timer, so it never keeps the JVM alive; the task first runs after 200 ms, then
		// every 200 ms.
		restoreTimer = new Timer("Restore tabs progress", true);
		restoreTimer.schedule(new RestoreTabsTask(this, panelComposite), 200, 200);
	}
	
	private void hideRestoreProgress() {
		// The timer is cancelled before its widgets are disposed.
		stopRestoreTimer();
		if (restoreProgress != null && !restoreProgress.isDisposed())
			restoreProgress.dispose();
		if (restoreLabel != null && !restoreLabel.isDisposed())
			restoreLabel.dispose();
		if (!panelComposite.isDisposed())
			panelComposite.layout(true, true);
	}
	
	private void stopRestoreTimer() {
		if (restoreTimer != null) {
			restoreTimer.cancel();
			// Nulled so the dispose listener and hideRestoreProgress can both call this.
			restoreTimer = null;
		}
	}
	
	/**
	 * The objects refreshed when this host's shell becomes active, such as its folders, which
	 * then make the focused tab the active one.
	 */
	final class EventHub {
		
		private final List<RefreshableContainer> members = new ArrayList<>();
		
		void register(RefreshableContainer member) {
			members.add(member);
		}
		
		void refreshAll() {
			// Only members that are controls can be detected as disposed; others stay registered.
			members.removeIf(m -> m instanceof Control && ((Control)m).isDisposed());
			// A copy is iterated, so a refresh may register new members.
			for (RefreshableContainer member : new ArrayList<>(members)) {
				member.refresh();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// the names the menus and tabs know the accessors by
	
	/**
	 * @return The focused control when it lies in this host's shell, null otherwise.
	 */
	public Control getFocusControl() {
		Shell shell = getShell();
		if (shell == null)
			return null;
		Control focus = shell.getDisplay().getFocusControl();
		// The display-wide focus control counts only when it lies in this host's shell.
		return focus != null && focus.getShell() == shell ? focus : null;
	}
	
	/**
	 * @return Whether the host is still alive.
	 */
	public boolean isUsable() {
		return !isDisposed();
	}
	
	/**
	 * Creates a tab at a position of a folder.
	 */
	public TabItem2 createItem(TabContainer folder, int index, boolean detachable) {
		// A negative index appends the tab.
		TabItem2 item = new TabItem2(folder, index < 0 ? folder.getItemCount() : index, detachable);
		onStructureChanged();
		return item;
	}
	
	/** Same as {@link #createTabItem(TabContainer, boolean)}, for a detachable tab. */
	public TabItem2 createTab(TabContainer folder) {
		return createTabItem(folder, true);
	}
	
	/**
	 * Shows a tab whose content was just set: selects and activates it and saves the session.
	 */
	public void addItem(TabItem2 item) {
		selectTab(item);
		onStructureChanged();
		saveSession();
	}
	
	/**
	 * Selects a tab in its folder and makes it the active one.
	 */
	public void selectTab(TabItem2 item) {
		// A null or disposed tab is ignored.
		if (item == null || item.isDisposed())
			return;
		item.getFolder().setSelection(item);
		setActiveItem(item);
	}
	
}
