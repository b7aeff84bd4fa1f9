/*
 * Primary dock manager for the main shell, obtained through getInstance. getInstance restores it
 * from the state stored under a fixed key or builds a fresh one with a non-closable Quickstart
 * tab. It keeps references to that quickstart tab and its welcome panel; the tab's dispose
 * listener clears both, and its copy callback follows the tab through moves. supportsDetach is
 * true only while that tab exists and is not disposed, and most quickstart operations do nothing
 * otherwise. Shell resizes and moves, folder additions and layout capture all feed the saved
 * session.
 */
package t3.utils.dock.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabRestoreErrorPanel;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.eldanex.gui.quickstart.WelcomeTabFactory;
import eldanex.mongodb.app.AppLauncher;
import app.utils.NestedMap;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public final class ViewManager extends ExecutionContext implements StatefulObject {
	private WelcomeTabBase contentPanel = null;
	
	private TabItem2 quickstartTab;
	
	private static final String LOOKUP_KEY = "PrimaryDTabFolderComposite";
	
	public static ViewManager getInstance(Composite parent, Consumer createMenuCallback) {
		AppState state = StateManager.getInstance().getState(LOOKUP_KEY);
		KeyValues context = new KeyValues("parent", parent, "createMenuCallback", createMenuCallback);
		// When instantiate returns null, a fresh manager is built and activated instead of a
		// restored one.
		ViewManager viewManager = (ViewManager)StatefulObject.instantiate(ViewManager.class, state, context);
		if (viewManager == null) {
			viewManager = new ViewManager(parent, createMenuCallback);
			viewManager.activate();
		}
		return viewManager;
	}
	
	@Override
	public void onRestored() {
		finishRestore();
	}
	
	private ViewManager(Composite parent, Consumer createMenuCallback) {
		// Fresh construction: the Quickstart tab is placed in the root folder.
		super(parent, createMenuCallback);
		
		getRootComposite().setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(2, 5, 8, 5).build());
		
		addQuickstartTab(getRootFolder());
		addShellListeners();
	}
	
	ViewManager(DockLayoutState layout, KeyValues context) {
		super((Composite)context.get("parent"), (Consumer)context.get("createMenuCallback"));
		
		getRootComposite().setLayout(GridLayoutBuilder.create().marginSize(0, 0).margins(2, 5, 8, 5).build());
		// Restoring constructor: on any failure it logs the error, disposes the panel composite
		// holding the partly built widgets, and rethrows.
		try {
			applyLayout(layout);
			restoreState(layout);
			addShellListeners();
		} catch (Exception e) {
			Logger.error(e);
			getPanelComposite().dispose();
			throw e;
		}
	}

	@Override
	protected Shell createShell() {
		return AppLauncher.getMainShell();
	}
	
	@Override
    public boolean isPrimary() {
		return true;
	}
	
	@Override
	protected void persistActiveState() {
		super.persistActiveState();
		AppWindow.getInstance().attachContext(this);
	}

	@Override
	public void addFolder(TabContainer folder) {
		super.addFolder(folder);
		saveSession();
	}
	
	@Override
	public void updateControls(boolean structureChanged, boolean start) {
		TabContainer folder = getContentFolder();
		if (start) {
			closeExistingQuickstart();
			
			if (!isStartupReady())
				return;
			
			if (supportsDetach())
				selectQuickstart(folder);
			else {
				addInFirstFolder();
			}
		} else if (folderHasNoTabs()) {
			addInFirstFolder();
		} else if (structureChanged && folder != null && supportsDetach()) {
			selectQuickstart(folder);
		} else if (structureChanged) {
			addInFirstFolder();
		}
	}

	private void addInFirstFolder() {
		// With no folders, this only logs a warning and no tab is created.
		if (getFolders().isEmpty()) {
			Logger.warn("Empty folder list, will not create quickstart tab");
		} else {
			addQuickstartTab(getFolders().get(0));
		}
	}

	private boolean isStartupReady() {
		AppProperties properties = AppProperties.getInstance();
		return properties.isWelcomePageEnabled() && properties.isQuickstartOnStartupEnabled();
	}

	private boolean folderHasNoTabs() {
		// A missing folder list counts as having no tabs, so updateControls adds a quickstart tab.
		if (getFolders().isEmpty()) {
			Logger.warn("Empty folder list, meaning there is no tabs open");
			return true;
		} else {
			return getFolders().get(0).getItemCount() == 0;
		}
	}

	private void selectQuickstart(TabContainer folder) {
		if (!supportsDetach() || folder == null)
			return;
		contentPanel.setFocus();
		folder.setSelection(quickstartTab);
		AppWindow.getInstance().attachContext(this);

	}

	public void reopen() {
		// Without a live quickstart tab a new one is created in the first folder; otherwise its
		// welcome panel is replaced by a fresh one in the same folder.
		if (!supportsDetach()) {
			addInFirstFolder();
			return;
		}
		TabContainer toFolder = quickstartTab.getFolder();
		disposeContentPanel();
		showContentIn(toFolder);
	}

	private void disposeContentPanel() {
		if (!SwtUtils.isWidgetDisposedOrNull(contentPanel)) {
			contentPanel.dispose();
			contentPanel = null;
		}
	}
	
	private void addQuickstartTab(TabContainer folder) {
		// Index 0 and detachable false; the tab is configured before content is shown, so the
		// callback and dispose listener are already in place. AppWindow may be null during early
		// startup, hence the check.
		quickstartTab = new TabItem2(folder, 0, false);
		configureQuickstartTab();
		showContentIn(folder);
		if (AppWindow.getInstance() != null) {
			AppWindow.getInstance().attachContext(this);
		}
		dumpState();
	}

	private void showContentIn(TabContainer folder) {
		contentPanel = WelcomeTabFactory.createWelcomeTab(folder);
		quickstartTab.setControl(contentPanel);
		folder.setSelection(quickstartTab);
		contentPanel.setFocus();
		onStructureChanged();
	}
	
	private void configureQuickstartTab() {
		if (quickstartTab == null) {
			return;
		}
		quickstartTab.setText("Quickstart");
		quickstartTab.setCloseable(false);
		// Keeps quickstartTab pointing at the replacement after moveToFolder.
		quickstartTab.addCallback((old, migrated) -> quickstartTab = migrated);
		// Registered through TabItem2.addDisposeListener, so it fires only on a real close, not
		// when the tab is moved.
		quickstartTab.addDisposeListener(P -> {
			quickstartTab = null;
			if (!SwtUtils.isWidgetDisposedOrNull(contentPanel)) {
				contentPanel.dispose();
			}
			contentPanel = null;
		});
	}
	
	@Override
	public void onStructureChanged() {
		if (supportsDetach())
			quickstartTab.setShowClose(!isSoleTab());
	}
	
	private boolean isSoleTab() {
		if (!supportsDetach())
			return false;
		
		if (getFolders() == null || getFolders().isEmpty())
			return false;
		
		return getFolders().get(0).getTabs().length == 1;
	}
	
	private void closeExistingQuickstart() {
		TabItem2 quickstart = findQuickstartTab();
		if (quickstart != null)
			quickstart.dispose();
	}

	private TabItem2 findQuickstartTab() {
		// The search runs only when no live quickstart tab is held. It checks only the first
		// folder, which must exist, for a tab titled Quickstart whose content is a
		// TabRestoreErrorPanel.
		if (supportsDetach())
			return null;
		
		for (TabItem2 tab : getFolders().get(0).getTabs()) {
			if ("Quickstart".equals(tab.getText())){
				if (tab.getContent() instanceof TabRestoreErrorPanel)
					return tab;
			}
		}
		return null;
	}
	
	@Override
	protected boolean supportsDetach() {
		// Also false after the dispose listener has set quickstartTab to null.
		return !SwtUtils.isWidgetDisposedOrNull(quickstartTab);
	}
	
	@Override
	protected TabContainer getDefaultFolder() {
		return quickstartTab != null ? quickstartTab.getFolder() : null;
	}

	public void notifyContentShown() {
		if (supportsDetach())
			contentPanel.onShown();
	}

	public void notifyContentHidden() {
		if (supportsDetach())
			contentPanel.onHidden();
	}

	public void refreshContent() {
		if (supportsDetach())
			contentPanel.refresh();
	}

	private TabContainer getContentFolder() {
		if (!supportsDetach())
			return null;
		
		return contentPanel.getTabFolder();
	}
	
	@Override
	public boolean shouldPersistId() {
		return true;
	}
	
	@Override
	public String newStateId() {
		return LOOKUP_KEY;
	}
	
	public final DockLayoutState saveLayout() {
		// Layout is stored first, then state, into one DockLayoutState, which captureState returns
		// as this object's state.
		DockLayoutState layout = new DockLayoutState(this);
		storeLayout(layout);
		storeState(layout);
		return layout;
	}

	@Override
	protected void restoreItem(TabItem2 tab, NestedMap state, boolean transform) {
		super.restoreItem(tab, state, transform);
		
		// After the base restore, a tab whose content is a WelcomeTabBase becomes the quickstart
		// tab and is reconfigured, so the reference and dispose cleanup follow it again.
		runTracked(() -> {
			if (tab.isDisposed()) {
				return;
			} else if (tab.getContent() instanceof WelcomeTabBase) {
				quickstartTab = tab;
				contentPanel = (WelcomeTabBase)quickstartTab.getContent();
				configureQuickstartTab();
			}
		});
	}

	private void addShellListeners() {
		Shell shell = createShell();
		// Every resize or move of the main shell saves the session.
		shell.addListener(SWT.Resize, P -> saveSession());
		shell.addListener(SWT.Move, P -> saveSession());
	}
	
	@Override
	protected void restoreState(AppState state) {
		super.restoreState(state);
		if (AppProperties.getInstance().isWelcomePageEnabled()) {
			// With structureChanged false and start true, the startup branch of updateControls
			// runs once the restore work has been tracked.
			runTracked(() -> updateControls(false, true));
		}
	}

	@Override
	public AppState captureState() {
		return saveLayout();
	}
}
