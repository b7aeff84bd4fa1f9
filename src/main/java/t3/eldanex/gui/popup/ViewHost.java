/*
 * Builds the main window's left sidebar: a narrow button column next to a vertical splitter whose
 * top holds the connection tree and whose bottom hosts one pane at a time, either My Resources or
 * Operations. While the sidebar is expanded, the pane buttons switch which pane fills the bottom.
 * While it is collapsed, they open the pane's content in a FloatingPanelWindow placed by the
 * column's bounds. showPane and maximizePane are the two layout states: the first shows one pane
 * under the connection tree, the second maximizes the connection tree. The collapsed flag drives
 * button behaviour, border painting and splitter visibility, and redraw refreshes the tab
 * backgrounds and lays everything out again.
 */
package t3.eldanex.gui.popup;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreeView;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistrar;
import app.utils.settings.AppProperties;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.ops.OperationController;
import t3.utils.operations.ui.OperationTreeView;
import t3.utils.operations.ui.OperationsPanel;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;

public class ViewHost extends Composite {
	
	private AppWindow appWindow;

	/**
	 * True while the splitter is hidden; read by the tab actions, by the paint listeners that skip
	 * borders, and by the button column through isCollapsed.
	 */
	private boolean collapsed;

	private Composite sidebarArea;

	private ResizableSashForm splitter;

	/**
	 * Found lazily in onResize; once it is set, no further search runs.
	 */
	private Sash sash;

	private Composite topArea;

	/**
	 * Assigned by createToolBar; the constructor reads it only after that call.
	 */
	ConnectionTreeView actionBar = null;

	private Composite toolbarArea;

	/**
	 * Bottom child of the splitter; its children are the sidebar panes, and showPane makes only
	 * one of them visible.
	 */
	private Composite contentHost;
	
	private Composite switchBar;

	private MyResourcesPane resourcesPane;

	private OperationsPane operationsPane;

	private SidebarTab connectionsButton;

	private SidebarTab operationsButton;

	private SidebarTab resourcesButton;

	private ToolbarButton collapseButton;

	public ViewHost(Composite parent, AppWindow appWindow) {
		super(parent, 0);
		
		this.appWindow = appWindow;
		
		setLayout(GridLayoutBuilder.withPlatformSpacing()
			.margins(8, 2, 8, 5)
			.build());
		
		setLayoutData(LayoutDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.build());

		// The sidebar area must exist first, because the button column and the splitter are its
		// children and fill its two grid columns from left to right.
		createSidebarArea();
		
		var column0 = createContentHost();
		createConnectionsArea(column0);
		
		// This tab acts only while collapsed, where it floats the results view's control; its
		// selected look follows whether toolbarArea is visible.
		connectionsButton = new VerticalTab(topArea, "Open connections",
			() -> !SwtUtils.isWidgetDisposedOrNull(toolbarArea) && toolbarArea.isVisible(),
			() -> {
				if (collapsed) {
					new FloatingPanelWindow(AppWindow.getShell(),
						(Composite) AppWindow.getInstance().getResultsView().getControl(),
						column0.getBounds(),
						((GridLayout) getLayout()).marginBottom,
						() -> connectionsButton.setSelected(false)).open();
				}
			});
		
		createSwitchBar(column0);

		// While expanded, selectPane toggles between showing this pane and maximizing the
		// connection tree; while collapsed, the pane's content floats and the tab is deselected
		// when that window closes.
		resourcesButton = new VerticalTab(switchBar, "My resources",
			() -> resourcesPane != null && resourcesPane.isVisible(),
			() -> {
				if (collapsed) {
					new FloatingPanelWindow(AppWindow.getShell(), resourcesPane.getContentArea(),
						column0.getBounds(),
						((GridLayout) sidebarArea.getLayout()).marginBottom,
						() -> resourcesButton.setSelected(false)).open();
				} else {
					selectPane(resourcesPane);
				}
			});
		
		operationsButton = new VerticalTab(switchBar, "Operations",
			() -> operationsPane != null && operationsPane.isVisible(),
			() -> {
				if (collapsed) {
					new FloatingPanelWindow(AppWindow.getShell(), operationsPane.getContentArea(),
						column0.getBounds(),
						((GridLayout) sidebarArea.getLayout()).marginBottom,
						() -> operationsButton.setSelected(false)).open();
				} else {
					selectPane(operationsPane);
				}
			});
		
		createCollapseButton(column0);
		
		column0.setBackground(ThemeRegistrar.getAlternateBackground());

		splitter = new ResizableSashForm(sidebarArea, 0);
		splitter.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		splitter.setOrientation(SWT.VERTICAL);

		// Created before contentHost, so toolbarArea is the splitter's first (top) child and
		// contentHost the second; the weight pairs in onResize follow this order.
		createToolBar(appWindow);
		
		contentHost = new Composite(splitter, 0);
		contentHost.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		contentHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		sidebarArea.layout(true, true);

		if (resourcesButton != null) {
			addResourcesPane();
		}
		
		// Both pane creators return early while the app window is still initialising; otherwise
		// the operations pane is created and then the connection tree is maximized.
		if (operationsButton != null) {
			createOperationsPane();
			showOperationsPane();
		}
		
		contentHost.addListener(SWT.Resize, this::onResize);
		
		// The connection tree model is refreshed only after createToolBar has assigned actionBar.
		actionBar.getTreeModel().refreshAll();

		contentHost.redraw();
		
		// With false, the resources pane is shown only when sharing is enabled and the stored
		// setting says the pane is expanded.
		updateSharingState(false);
	}
	
	public void refreshResources() {
		resourcesPane.refresh();
	}

	private void createCollapseButton(Composite parent) {
		collapseButton = new ToolbarButton(parent,
			IconRegistry2.getIcon(GuiIcon.PrevPage),
			"Collapse sidebar",
			() -> {
				// Toggles the sidebar the same way toggleSidebar does.
				if (collapsed) {
					expandSidebar();
				} else {
					collapseSidebar();
				}
			});
		
		// The collapsed flag is passed as one of the border sides, so the border changes with the
		// state; the redraw in expandSidebar and collapseSidebar repaints it.
		collapseButton.addPaintListener(event -> 
			SwtUtils.drawBorder(event.gc, collapseButton,
				Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
				false, collapsed, false, true));
	}

	private void createToolBar(AppWindow appWindow) {
		toolbarArea = new Composite(splitter, 0);
		toolbarArea.setLayout(GridLayoutBuilder.withPlatformSpacing()
			.margins(0, 0, Platform2.isMac() ? 0 : 7, 0)
			.build());
		toolbarArea.setLayoutData(LayoutDataBuilder.create()
			.alignment(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.build());
		
		ConnectionTreeView oldBar = actionBar;
		actionBar = ConnectionTreeView.getOrCreate(toolbarArea, appWindow);
		actionBar.getControl().setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		// Any resize of the tree asks the app window to refresh its layout.
		actionBar.getTree().addListener(SWT.Resize, e -> appWindow.refreshLayout());
	}

	private void createSwitchBar(Composite parent) {
		// Holds the resources and operations tabs; updatePanes casts every child to SidebarTab, so
		// only tabs may be added here.
		switchBar = new Composite(parent, 0);
		switchBar.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
		switchBar.setLayoutData(LayoutDataBuilder.createDefault().build());
		
		switchBar.addPaintListener(event -> SwtUtils.drawBorder(event.gc, switchBar,
			Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
			false, false, false, true));
	}
	
	private void createConnectionsArea(Composite parent) {
		// Top cell of the button column holding the connections tab; its border is painted only
		// while the sidebar is expanded.
		topArea = new DialogHostPlaceholder(this, parent, 0);
		topArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		topArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		topArea.addPaintListener(event -> {
			if (!collapsed)
				SwtUtils.drawBorder(event.gc, topArea,
					Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					false, false, false, true);
		});
	}

	private Composite createContentHost() {
		// Builds the fixed-width button column, 36 pixels on Linux and 28 elsewhere, as the
		// sidebar's first grid cell; it is given isCollapsed so it can query the state.
		Composite column0 = new ActionPanel(sidebarArea, this::isCollapsed, 0);
		column0.setLayout(GridLayoutBuilder.withPlatformSpacing()
			.spacing(0, 0)
			.margins(1, 0, 1, 1)
			.build());
		
		column0.setLayoutData(LayoutDataBuilder.createDefault().grab(false, true).size(Platform2.isLinux() ? 36 : 28, -1).build());
		return column0;
	}

	private void createSidebarArea() {
		sidebarArea = new Composite(this, 0);
		// Two columns: the button column on the left and the splitter on the right.
		sidebarArea.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(1,  1).spacing(0, 0).columns(2).build());
		sidebarArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		
		sidebarArea.addPaintListener(event -> {
			if (!collapsed)
				SwtUtils.drawBorder(event.gc, sidebarArea,
					Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
					true, true, false, true);
		});
	}

	public void updateSharingState(boolean refresh) {
		// The tab's visibility follows the TEAM_SHARING flag. With refresh, a visible pane is
		// dropped for the maximized connection tree when sharing is off, and the pane is shown
		// when sharing is on. Without refresh, the pane is shown only when sharing is on and the
		// stored expanded setting is true. Example: refresh true, sharing off, pane hidden: only
		// the tab is hidden.
		boolean shown = FeatureFlags.TEAM_SHARING.isEnabled();
		
		resourcesButton.setVisible(shown);

		if (!SwtUtils.isWidgetDisposedOrNull(resourcesPane)) {
			boolean visible = resourcesPane.getVisible();
			if (refresh) {
				if (visible && !shown) {
					maximizePane(resourcesPane);
				} else if (shown) {
					showPane(resourcesPane);
				}
			} else if (shown && AppProperties.getInstance().isMyResourcesPaneExpanded()) {
				showPane(resourcesPane);
			}
		}
	}
	
	public Composite getConnectionsArea() {
		return topArea;
	}

	public void createOperationsPane() {
		// Returns early during initialisation or once the splitter is disposed; otherwise the tab
		// is made visible and kept in the layout before the pane is added to contentHost.
		if (appWindow.isInitialising() || splitter.isDisposed()) {
			return;
		}
		
		operationsButton.setVisible(true);
		((GridData) operationsButton.getLayoutData()).exclude = false;
		operationsPane = new OperationsPane(contentHost, 0, appWindow);
		splitter.layout(true, true);
	}

	/**
	 * Moves the operations view into a closable tab in the active tab folder. It closes the
	 * floating window if the pane's content currently sits in a DialogHost, hides the sidebar tab
	 * and excludes it from the layout, and seeds the new OperationsPanel with the current splitter
	 * weights.
	 */
	void detachOperations() {
		Composite content = operationsPane.getContentArea();
		Composite parent = content.getParent();
		if (parent instanceof DialogHost) {
			((DialogHost) parent).getDialogWindow().close();
		}

		operationsButton.setVisible(false);
		((GridData) operationsButton.getLayoutData()).exclude = true;
		
		TabContainer tabFolder = appWindow.getTabArea().getActiveFolder();
		TabItem2 item = appWindow.getTabArea().createTabItem(tabFolder, false);
		item.setShowClose(true);
		item.setText("Operations");

		OperationsPanel panel = OperationsPanel.create(tabFolder, appWindow, getSplitWeights(), false);
		item.setControl(panel);
		tabFolder.setSelection(item);
		
		item.getContent().layout();

		appWindow.applyClearFlags(getShell());
		layout(true, true);
		appWindow.refreshLayout();
	}
	
	public OperationsPane getOperationsPane() {
		return operationsPane;
	}
	
	public OperationController getOperationsRoot() {
		return operationsPane.getOperationQueue();
	}

	public OperationTreeView getOperationsItem() {
		return operationsPane.getOperationsTree();
	}

	public Optional getSelectedItem() {
		return operationsPane.getSelectedOperation();
	}

	public Optional getCurrentItem() {
		return operationsPane.getSelectedItem();
	}

	public List getSplitWeights() {
		// Boxes the splitter's int weights into a list, top child first.
		return Arrays.stream(splitter.getWeights())
			.boxed()
			.collect(Collectors.toList());
	}
	
	public void setSplitWeights(List weights) {
		// Unboxes through Guava's Ints.toArray, which throws if any element is null.
		splitter.setWeights(Ints.toArray(weights));
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}

	/**
	 * Docked while the sidebar is expanded; collapsed, its panes open in floating windows.
	 */
	public boolean isDocked() {
		return !collapsed;
	}

	public void toggleSidebar() {
		if (collapsed) {
			expandSidebar();
		} else {
			collapseSidebar();
		}
	}
		
	public void expandSidebar() {
		// Setting exclude from the splitter's own visible flag gives it grid space again;
		// onSidebarExpanded is called only after the flag is cleared.
		collapseButton.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
		collapseButton.setToolTipText("Collapse sidebar");
		splitter.setVisible(true);
		((GridData) splitter.getLayoutData()).exclude = !splitter.getVisible();
		collapsed = false;

		appWindow.onSidebarExpanded();
		redraw();
		appWindow.refreshLayout();
	}

	public void collapseSidebar() {
		// Hiding and excluding the splitter leaves only the button column in the sidebar area; the
		// grid is laid out again before the flag is set.
		collapseButton.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
		collapseButton.setToolTipText("Expand sidebar");
		splitter.setVisible(false);
		((GridData) splitter.getLayoutData()).exclude = !splitter.getVisible();
		layout(true, true);
		collapsed = true;

		appWindow.onSidebarCollapsed();
		redraw();
		appWindow.refreshLayout();
	}

	public void selectPane(SidebarSection pane) {
		// A visible pane is replaced by the maximized connection tree, and a hidden one is shown,
		// so repeated clicks on a tab toggle it.
		if (pane.isVisible()) {
			maximizePane(pane);
		} else {
			showPane(pane);
		}
	}
	
	public void showOperationsPane() {
		maximizePane(operationsPane);
	}
	
	/**
	 * Hides the given panel, excludes it from the grid and then maximizes the top toolbarArea, so
	 * the connection tree fills the splitter. Nothing happens during initialisation, after close
	 * is requested, or once the splitter is disposed.
	 */
	public void maximizePane(SidebarSection panel) {
		if (appWindow.isInitialising() || appWindow.isCloseRequested()) {
			return;
		}
		
		if (SwtUtils.isWidgetDisposedOrNull(splitter)) {
			return;
		}
		
		for (Control child : contentHost.getChildren()) {
			if (child.equals(panel)) {
				child.setVisible(false);
				((GridData) child.getLayoutData()).exclude = true;
			}
		}
		
		operationsButton.setVisible(true);

		splitter.setMaximizedControl(toolbarArea);
				
		if (SwtUtils.isWidgetDisposedOrNull(sidebarArea)) {
			return;
		}
		
		redraw();
		appWindow.refreshLayout();
	}
	
	public void hideOperationsPane() {
		// Hides the tab and the pane and excludes the tab from layout; the splitter's maximized
		// control is left as it is.
		operationsButton.setVisible(false);
		((GridData) operationsButton.getLayoutData()).exclude = true;
		operationsPane.setVisible(false);
		redraw();
	}
	
	public void restoreOperations() {
		showOperations(false);
	}
	
	/**
	 * With force false, the call is blocked by the busy lock set through setOperationsFullHeight.
	 * With force true, the lock is ignored and the operations tree is first reparented into the
	 * pane's content area. In both cases the tab rejoins the layout, and showPane clears the lock.
	 */
	public void showOperations(boolean force) {
		if (appWindow.isInitialising() || appWindow.isCloseRequested()) {
			return;
		}
		
		if (SwtUtils.isWidgetDisposedOrNull(splitter)) {
			return;
		}

		if (!force && isOperationsPaneLocked()) {
			return;
		}

		if (force) {
			// Move the operations tree back into the pane
			operationsPane.getOperationsTree().setParent(operationsPane.getContentArea());
		}
		
		operationsButton.setVisible(true);
		((GridData) operationsButton.getLayoutData()).exclude = false;
		showPane(operationsPane);
	}

	/**
	 * Un-maximizes the splitter and shows only the child of contentHost that equals the given
	 * pane, excluding the others from the grid. The pane's weights saved by onResize are restored
	 * when present, and the operations busy lock is cleared.
	 */
	public void showPane(SidebarSection pane) {
		if (appWindow.isInitialising() || appWindow.isCloseRequested()) {
			return;
		}
		
		if (SwtUtils.isWidgetDisposedOrNull(splitter)) {
			return;
		}
		
		splitter.setMaximizedControl(null);
		contentHost.setVisible(true);
		for (Control child : contentHost.getChildren()) {
			boolean match = child.equals(pane);
			child.setVisible(match);
			((GridData) child.getLayoutData()).exclude = !match;
		}
		
		int[] weights = pane.getWeights();
		if (weights != null) {
			splitter.setWeights(weights);
		}

		setOperationsFullHeight(false);

		redraw();
		appWindow.refreshLayout();
	}

	public ResizableSashForm getSplitter() {
		return splitter;
	}
	
	/**
	 * Maps directly to the operations pane's busy flag, which isOperationsPaneLocked reads back.
	 */
	public void setOperationsFullHeight(boolean full) {
		operationsPane.setBusy(full);
	}

	public boolean isOperationsPaneLocked() {
		return operationsPane.isBusy();
	}
	
	public boolean isOperationsHidden() {
		return !operationsPane.isVisible();
	}

	public ConnectionTreeView getToolBar() {
		return actionBar;
	}

	public void addResourcesPane() {
		if (appWindow.isInitialising() || splitter.isDisposed()) {
			return;
		}
		
		resourcesPane = new MyResourcesPane(contentHost, 0, appWindow);
		splitter.layout(true, true);

		// maximizePane runs between reading and writing back the expanded setting, so the stored
		// value ends up as it was before this call.
		boolean expanded = AppProperties.getInstance().isMyResourcesPaneExpanded();
		maximizePane(resourcesPane);
		AppProperties.getInstance().setMyResourcesPaneExpanded(expanded);
	}

	/**
	 * Overridden so that each redraw also refreshes the tab backgrounds and lays out all
	 * descendants; every state change in this class calls it.
	 */
	@Override
	public void redraw() {
		super.redraw();

		updatePanes();
		
		layout(true, true);
	}

	private void updatePanes() {
		connectionsButton.updateBackground();
		for (Control child : switchBar.getChildren()) {
			((SidebarTab) child).updateBackground();
		}
		collapseButton.updateBackground();
	}
	
	private void onResize(Event e) {
		// Does nothing until the app window exists and reports that its GUI is ready.
		if (AppWindow.getInstance() == null || !AppWindow.getInstance().isGuiReady()) {
			return;
		}
		
		// The sash is looked up only once; after each drag ends, the splitter is laid out again.
		if (sash == null) {
			for (Control child : splitter.getChildren()) {
				if (child instanceof Sash) {
					sash = (Sash) child;
					sash.addListener(SWT.MouseUp, f -> splitter.layout(true, true));

					break;
				}
			}
		}

		// Keep enough room for the side bar buttons and the pane header
		int operationsViewHeight = switchBar.getClientArea().height
			+ collapseButton.getClientArea().height
			+ operationsPane.getHeaderHeight()
			+ SwtUtils.scaleY(15);
		
		// The weights change only when contentHost is shorter than that minimum. The bottom weight
		// becomes the minimum as a percentage of the splitter's height, capped at 100. Example: a
		// minimum of 120 px in a 480 px splitter gives 25, so the weights are {75, 25}; a minimum
		// of 600 px is capped, giving {0, 100}.
		if (contentHost.getSize().y < operationsViewHeight && splitter.getClientArea().height > 0) {
			int table = Math.min(operationsViewHeight * 100 / splitter.getClientArea().height, 100);
			if (table >= 0) {
				splitter.setWeights(new int[] {100 - table, table});
			}
		}
		
		// Runs later, if contentHost still exists, and stores the splitter's weights in each
		// visible section so that showPane can restore them.
		SwtUtils.asyncExecIfAlive(contentHost, (Runnable) () -> {
			for (Control child : contentHost.getChildren()) {
				if (child instanceof SidebarSection) {
					SidebarSection panel = (SidebarSection) child;
					if (panel.isVisible()) {
						panel.setWeights(splitter.getWeights());
					}
				}
			}
		});
	}
}
