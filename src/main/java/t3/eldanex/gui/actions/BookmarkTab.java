/*
 * Builds the bookmark tab: a toolbar row with a main toolbar and a right-aligned info toolbar, a
 * separator, and a container that holds the manager host plus a horizontal splitter with the
 * bookmark panel and a folder details pane. The panel reports tree changes through the
 * showSelected and updateButtonStates callbacks, which fill the info pane and enable or disable
 * the toolbar items. Info pane visibility lives in infoPaneVisible: toggleInfoPane flips it,
 * saveState stores it under "showInfoPane", and the state constructor restores it. The team
 * sharing flag gates the shared folder and info pane items, and setSharingEnabled adds or disposes
 * them at runtime.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import app.connections.tree.FolderNode;
import app.connections.tree.RepositoryNode;
import app.connections.tree.TreeNode;
import app.utils.ExportPageSupport;
import app.utils.FeatureFlags;
import app.utils.Refreshable;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

/**
 * Tab holding the bookmark toolbar, the bookmark panel and an optional info pane.
 * @see BookmarkPanel
 */
public class BookmarkTab extends BaseComposite implements ExportPageSupport, StatefulObject, Refreshable {
	/**
	 * Loaded once when the class loads and shared by every tab instance.
	 */
	private static final Image openIcon = IconRegistry2.getIcon(GuiIcon.Open);
	
	private final FolderDetailsPanel infoPane;
	private final ResizableSashForm splitter;
	private ToolItem newQueryItem;
	private ToolItem sharedFolderItem;
	private ToolItem newFolderItem;
	ToolItem loadItem;
	private ToolItem editItem;
	private ToolItem deleteItem;
	private ToolItem duplicateItem;
	private ToolItem infoPaneItem;
	private ToolBar infoToolBar;
	ToolBar mainToolBar;
	/**
	 * Holds the extra toolbar widgets created together with the shared folder item, so that
	 * setSharingEnabled(false) can dispose them; it starts empty, so disabling before sharing was
	 * ever enabled disposes nothing.
	 */
	private List<Widget> sharedItems = new ArrayList<>();
	/**
	 * Starts false, so a new tab has the info pane hidden and its item labelled "Show info pane".
	 */
	protected boolean infoPaneVisible = false;
	BookmarkPanel queryPanel;
	private static final String tabName = "BookmarkTab";

	/**
	 * Constructs the tab and then calls activate, so callers get a tab that is already active.
	 */
	public static BookmarkTab create(Composite parent){
		BookmarkTab tab = new BookmarkTab(parent);
		tab.activate();
		return tab;
	}
	
	public BookmarkTab(Composite parent){
		super(parent, SWT.NONE);
		setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		setLayout(GridLayoutBuilder.withoutSpacing().build());
		
		buildToolBar(this);

		SwtUtils.createSeparator(this);

		Composite queryContainer = new Composite(this, SWT.NONE);
		queryContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
		queryContainer.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 8).spacing(0, 5).build());

		Composite managerHost = new Composite(queryContainer, SWT.NONE);
		managerHost.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
		managerHost.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).spacing(-1, 0).build());

		splitter = new ResizableSashForm(queryContainer, SWT.HORIZONTAL);
		splitter.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		splitter.setSashWidth(SwtUtils.scaleX(8));

		createQueryPanel(managerHost);

		infoPane = new FolderDetailsPanel(splitter);
		// The pane is created hidden; toggleInfoPane or a restored state makes it visible.
		infoPane.setVisible(this.infoPaneVisible);

		// SWT needs one weight per sash child, so the child count picks the array: one child fills
		// 100, otherwise the first child gets 70 and the second 30.
		if (splitter.getChildren().length == 1) {
			splitter.setWeights(new int[] {100});
		} else {
			splitter.setWeights(new int[] {70, 30});
		}

	}
	
	/**
	 * Creates the tab from a saved state.
	 */
	BookmarkTab(BookmarkTabState state, KeyValues params){
		// The parent comes from params under "parent"; a value of another type fails this cast
		// with a ClassCastException.
		this((Composite) params.get("parent"));

		// A missing key keeps the default hidden pane. The pane only toggles when sharing is on
		// and the saved value differs, e.g. saved true against default false gives exactly one
		// toggle, which shows the pane.
		if(state.get("showInfoPane") != null) {
			boolean enabled = (Boolean) state.get("showInfoPane");
			if (FeatureFlags.TEAM_SHARING.isEnabled() && enabled != this.infoPaneVisible) {
				toggleInfoPane();
			}
		}
	}

	private void buildToolBar(Composite parent) {
		Composite toolbarHost = new Composite(parent, SWT.NONE);
		toolbarHost.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
		toolbarHost.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.columns(2)
				.marginSize(8, 5)
				.build());

		// mainToolBar has to exist before addSharedFolderItem runs, because that method puts its
		// items on this toolbar.
		mainToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarHost);
		mainToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
		
		addSharedFolderItem();

		newQueryItem = new ToolItem(mainToolBar, SWT.PUSH);
		newQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.NewQueryIcon));
		newQueryItem.setText("New query");
		newQueryItem.addSelectionListener(new NewQueryBookmarkListener(this));
		ShortcutBinder.bindToolTipWithShortcut(newQueryItem, "Add a new query", ShortcutAction2.BOOKMARK_NEW_QUERY, "");

		newFolderItem = new ToolItem(mainToolBar, SWT.PUSH);
		newFolderItem.setImage(IconRegistry2.getIcon(GuiIcon.NewBookmarkFolder));
		newFolderItem.setText("New folder");
		newFolderItem.addSelectionListener(new LoadQuerySelectionListener(this));
		ShortcutBinder.bindToolTipWithShortcut(newFolderItem, "Add a new folder", ShortcutAction2.BOOKMARK_NEW_FOLDER, "");

		SwtUtils.getToolBarSections(mainToolBar);

		loadItem = new ToolItem(mainToolBar, SWT.PUSH);
		loadItem.setImage(openIcon);
		loadItem.setText("Load");
		loadItem.addSelectionListener(new ToolbarBookmarkListener(this));
		ShortcutBinder.bindToolTipWithShortcut(loadItem, "Load the selected query", ShortcutAction2.BOOKMARK_OPEN_QUERY, "");

		editItem = new ToolItem(mainToolBar, SWT.PUSH);
		editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
		editItem.setText("Quick edit");
		editItem.addSelectionListener(new QuickEditSelectionListener(this));
		ShortcutBinder.bindToolTipWithShortcut(editItem, "Quick edit the selected query", ShortcutAction2.BOOKMARK_EDIT_QUERY, "");

		duplicateItem = new ToolItem(mainToolBar, SWT.PUSH);
		duplicateItem.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
		duplicateItem.setText("Duplicate");
		duplicateItem.addSelectionListener(new ToolbarActionListener(this));
		ShortcutBinder.bindToolTipWithShortcut(duplicateItem, "Duplicate all selected queries and folders", ShortcutAction2.BOOKMARK_DUPLICATE, "");

		deleteItem = new ToolItem(mainToolBar, SWT.PUSH);
		deleteItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		deleteItem.setText("Delete");
		deleteItem.addSelectionListener(new DetailSelectionListener(this));
		ShortcutBinder.bindToolTipWithShortcut(deleteItem, "Delete selected folder and queries", ShortcutAction2.BOOKMARK_DELETE, "");

		// Second toolbar in the host's second column, aligned to the end so the info pane item
		// sits at the right edge.
		this.infoToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarHost);
		this.infoToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).indent(0, 5).build());
		this.infoToolBar.setLayout(GridLayoutBuilder.create().build());

		addInfoPaneItem();
	}

	@Override
	public void onActivate() {
		if (!SwtUtils.isWidgetDisposedOrNull(this.queryPanel)) {
			this.queryPanel.reloadContent();
		}
	}

	/**
	 * Returns early while a live shared folder item exists, so repeated calls to
	 * setSharingEnabled(true) do not add duplicates.
	 */
	private void addSharedFolderItem() {
		if (!SwtUtils.isWidgetDisposedOrNull(this.sharedFolderItem)) {
			return;
		}

		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			// Sections are inserted at index 0 first, and the item is then inserted at index 0
			// ahead of them, so the shared folder item always comes first on the toolbar.
			this.sharedItems = SwtUtils.buildToolBarSections(this.mainToolBar, 0);

			this.sharedFolderItem = new ToolItem(this.mainToolBar, SWT.PUSH, 0);
			this.sharedFolderItem.setImage(IconRegistry2.getIcon(GuiIcon.TeamSharingAddFolder));
			this.sharedFolderItem.setText("New shared folder");
			this.sharedFolderItem.addSelectionListener(new QueryManagerSelectionListener(this));
		}
	}

	private void addInfoPaneItem() {
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			this.infoPaneItem = new ToolItem(this.infoToolBar, SWT.PUSH);
			this.infoPaneItem.setImage(IconRegistry2.getIcon(GuiIcon.Info));
			this.infoPaneItem.setText(this.infoPaneVisible ? "Hide info pane" : "Show info pane");
			this.infoPaneItem.addSelectionListener(new ReloadSelectionListener(this));
		}
	}

	/**
	 * When isVisible is true and both the item and the pane are alive, nothing changes. Otherwise
	 * the item is recreated and the pane gets its visibility back from infoPaneVisible. Hiding
	 * disposes the item but leaves infoPaneVisible alone, so enabling sharing again brings back
	 * the user's last choice.
	 */
	private void updateInfoPane(boolean isVisible) {
		if (isVisible) {
			if (!SwtUtils.isWidgetDisposedOrNull(this.infoPaneItem) && !SwtUtils.isWidgetDisposedOrNull(this.infoPane)) {
				return;
			}
			addInfoPaneItem();
			this.infoPane.setVisible(this.infoPaneVisible);
		} else {
			if (!SwtUtils.isWidgetDisposedOrNull(this.infoPaneItem)) {
				this.infoPaneItem.dispose();
			}
			this.infoPane.setVisible(false);
		}
	}

	/**
	 * Toolbar items change first, then the info pane, then the panel is told, and the splitter is
	 * laid out last so it picks up all widget changes.
	 */
	public void setSharingEnabled(boolean isEnabled) {
		if (!isEnabled) {
			if (!SwtUtils.isWidgetDisposedOrNull(this.sharedFolderItem)) {
				this.sharedFolderItem.dispose();
			}
			this.sharedItems.forEach(i -> {
				if (!SwtUtils.isWidgetDisposedOrNull(i)) {
					i.dispose();
				}
			});
		} else {
			addSharedFolderItem();
		}
		updateInfoPane(isEnabled);
		this.queryPanel.setTeamSharingEnabled(isEnabled);
		this.splitter.layout(true);
	}

	/**
	 * Example: one query selected, no folder, not all containers, all flagged enables every item.
	 * One flagged folder selected enables only "New query" and "New folder". A multi-selection
	 * without folders that is all flagged enables only "Duplicate" and "Delete".
	 */
	private void updateButtonStates(TreeSelectionState state) {
		SwtUtils.setToolItemEnabled(this.sharedFolderItem, FeatureFlags.TEAM_SHARING.isEnabled());

		boolean canEdit = state.singleSelected && !state.hasFolderSelected;

		SwtUtils.setToolItemEnabled(this.newQueryItem, state.singleSelected && state.allSelectedFlagged);
		SwtUtils.setToolItemEnabled(this.newFolderItem,  state.singleSelected && state.allSelectedFlagged);
		SwtUtils.setToolItemEnabled(this.loadItem, state.singleSelected && !state.hasFolderSelected && !state.allContainersSelected);
		SwtUtils.setToolItemEnabled(this.editItem, canEdit && (!state.allContainersSelected || state.allSelectedFlagged));
		SwtUtils.setToolItemEnabled(this.duplicateItem, state.anySelected && !state.hasFolderSelected && state.allSelectedFlagged);
		SwtUtils.setToolItemEnabled(this.deleteItem, state.anySelected && !state.hasFolderSelected && state.allSelectedFlagged);
	}

	/**
	 * Creates the upper query manager panel.
	 */
	private void createQueryPanel(Composite composite) {
		// The panel receives showSelected and updateButtonStates as callbacks, so selection
		// changes flow back into this tab; the last argument is a callback that does nothing.
		queryPanel = new BookmarkPanel(
				this,
				this.splitter,
				composite,
				this::showSelected,
				this::updateButtonStates,
				null,
				unused -> {});
	};

	public void toggleInfoPane() {
		if (this.infoPane == null) {
			return;
		}
		// Redraw stays off during the whole update and is turned back on in finally, and the state
		// is saved there too, so it is persisted even if a step throws.
		this.splitter.setRedraw(false);
		try {
			this.infoPaneVisible = !this.infoPaneVisible;
			// Turning the pane on recreates its toolbar item if sharing was disabled before and
			// the item was disposed.
			if (this.infoPaneVisible && FeatureFlags.TEAM_SHARING.isEnabled()) {
				updateInfoPane(FeatureFlags.TEAM_SHARING.isEnabled());
			}
			if (!SwtUtils.isWidgetDisposedOrNull(this.infoPaneItem)) {
				this.infoPaneItem.setText(this.infoPaneVisible ? "Hide info pane" : "Show info pane");
			}
			// The toolbar host is laid out again because the item label changes width.
			this.infoToolBar.getParent().layout(true, true);
			this.infoPane.setVisible(this.infoPaneVisible);
			// Must run after infoPaneVisible is set, because showSelected returns at once while
			// the pane is hidden; it fills the newly shown pane with the current selection.
			if (this.infoPaneVisible && this.queryPanel != null) {
				TreeNode selectedNode = null;
				showSelected(this.queryPanel.getSelectedNode());
			}

			this.splitter.layout(true, true);
		} finally {
			this.splitter.setRedraw(true);
			saveOwnState();
		}
	}

	private void showSelected(TreeNode node) {
		// Nothing is computed while the pane is hidden. Folders are shown synchronously, and every
		// other node, null included, goes through the asynchronous path.
		if (!this.infoPaneVisible || infoPane == null) {
			return;
		}
		if (node instanceof FolderNode) {
			showDetails((FolderNode) node);
		} else {
			updateInfoPaneAsync(node);
		}
	}

	private void updateInfoPaneAsync(TreeNode node) {
		// Runs later on the UI thread. A repository node gets item and resource details, and any
		// other node clears the pane with an empty message.
		SwtUtils.asyncExecIfAlive(SwtUtils.getDisplay(), () -> {
			splitter.setRedraw(false);
			try {
				if (node instanceof RepositoryNode) {
					RepositoryNode resourceNode = (RepositoryNode) node;
					infoPane.showItem(resourceNode);
					infoPane.showResource(resourceNode);
				} else {
					infoPane.showMessage("");
				}
				splitter.layout(true, true);
			} finally {
				splitter.setRedraw(true);
			}
		});
	}

	/**
	 * Shows the folder and its resource in one redraw-suspended step, then lays out the splitter
	 * once.
	 */
	private void showDetails(FolderNode folder) {
		splitter.setRedraw(false);
		try {
			this.infoPane.showFolder(folder);
			this.infoPane.showResource(folder);
			this.splitter.layout(true);
		} finally {
			this.splitter.setRedraw(true);
		}
	}

	public boolean isInfoPaneVisible() {
		return this.infoPaneVisible;
	}

	public void setSelectedQuery(FolderNode query) {
		if (queryPanel == null) {
			return;
		}
		this.queryPanel.selectNode(query);
	}

	/**
	 * Key under which this tab's state is stored inside its owner's state.
	 */
	public static String getSubordinateStateKey() {
		return "bookmarkTab";
	}

	/**
	 * Intentionally does nothing; content reloads happen in onActivate instead.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Stores only the info pane flag, which is exactly what the state constructor reads back.
	 */
	public BookmarkTabState saveState() {
		BookmarkTabState state = new BookmarkTabState();
		state.put2("showInfoPane", this.infoPaneVisible);
		return state;
	}

	@Override
	public boolean isDirty() {
		// Always false: the tab holds no unsaved edits.
		return false;
	}

	@Override
	public AppState captureState() {
		return saveState();
	}
}
