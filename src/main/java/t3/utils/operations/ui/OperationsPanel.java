/*
 * Builds the Operations tab: a one-column layout with a toolbar row (a filler label plus five push
 * buttons) above an operation tree view. That view is reused from the window's search tab when one
 * exists, or else created by the task bar's operations pane and reparented here. Three sources
 * decide which buttons are enabled: tree selection events, the operation controller's events and
 * the tree's refresh callback. On disposal the panel hands the operations display back to the task
 * bar, and captured state holds the view weights and the minimized flag.
 */
package t3.utils.operations.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import app.utils.StartupSettings;
import app.utils.Validatable;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.ops.ElapsedTimer;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;

/**
 * This class provides the content for the Operations tab.
 */
public final class OperationsPanel extends BaseComposite implements Validatable {
    @SuppressWarnings("unused")
	private static final String TAB_TYPE = "OperationsTab";
	/**
	 * Same literal key strings that OperationsTabSettings fills with defaults before the panel is
	 * built.
	 */
	private static final String TREE_VIEW_WEIGHTS_KEY = "treeViewWeights";
    private static final String WAS_MINIMIZED_KEY = "wasMinimized";

    /**
     * Stored as given and written back unchanged by toSettings; nothing else in the panel reads
     * it.
     */
    private List viewWeights;
    /**
     * Decides on dispose whether the tree is collapsed or the operations pane is shown again.
     */
    private boolean wasMinimized;
    private AppWindow appWindow;
    private OperationTreeView operationTree;

    /**
     * Builds a new settings object on each call from the two fields; captureState returns this
     * too, and no shown code changes the fields after construction.
     */
    public OperationsTabSettings toSettings() {
        OperationsTabSettings settings = new OperationsTabSettings();
        settings.put2(TREE_VIEW_WEIGHTS_KEY, viewWeights);
        settings.put2(WAS_MINIMIZED_KEY,  wasMinimized);
        return settings;
    }

	protected void refreshWindow() {
		appWindow.applyDefaultOnly(getShell());
	}

	@Override
	public AppState captureState() {
		return toSettings();
	}


	OperationsPanel(OperationsTabSettings settings, KeyValues keyValues) {
		// Reads "parent" and "appWindow" from keyValues; the minimized flag is unboxed here, so a
		// missing value would throw, which is why createPanel stores a default first.
		this((Composite) keyValues.get("parent"), (AppWindow) keyValues.get("appWindow"), (List) settings.get(TREE_VIEW_WEIGHTS_KEY), ((Boolean) settings.get(WAS_MINIMIZED_KEY)).booleanValue());
	}

    private OperationsPanel(Composite parent, AppWindow appWindow, List viewWeights, boolean wasMinimized) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;

        this.viewWeights = viewWeights;
        this.wasMinimized = wasMinimized;
		// Created before the toolbar and tree are built, because both register it.
		focusListener = new ShellFocusListener(this, appWindow);

        setLayout(GridLayoutBuilder.create().columns(1).build());

        Composite toolbarHolder = new Composite(this, SWT.NONE);
        toolbarHolder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Two columns: the filler label in the first takes the spare width, so the toolbar in the
        // second sits at the right edge.
        toolbarHolder.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(3, 1).margins(0, 0, 1, 2).build());

        Label sep = new Label(toolbarHolder, SWT.NONE);
        sep.setBackground(toolbarHolder.getBackground());
        sep.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarHolder);
        toolbar.setBackground(toolbarHolder.getBackground());
        toolbar.addFocusListener(focusListener);

        ToolItem cancelItem = new ToolItem(toolbar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
        cancelItem.setImage(IconRegistry2.getIcon(GuiIcon.Cancel));
        // Cancel, log, reveal and remove start disabled; ToolbarUpdateListener enables them once
        // an operation is selected.
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(new ResultSelectionListener(this, appWindow));

        ToolItem showLogItem = new ToolItem(toolbar, SWT.PUSH);
        showLogItem.setToolTipText("Show status log");
        showLogItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowStatusLog));
        showLogItem.setEnabled(false);
        showLogItem.addSelectionListener(new ShowStatusLogListener(this, appWindow));

        ToolItem revealItem = new ToolItem(toolbar, SWT.PUSH);
        revealItem.setToolTipText(Platform2.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
        revealItem.setEnabled(false);
        revealItem.addSelectionListener(new RevealLocationListener(this, appWindow));

        ToolItem removeItem = new ToolItem(toolbar, SWT.PUSH);
        removeItem.setToolTipText("Remove one finished operation");
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
        removeItem.setEnabled(false);
        // Receives all four selection-dependent buttons so it can change their state together.
        removeItem.addSelectionListener(new RemoveCompletedListener(this, appWindow, cancelItem, showLogItem, revealItem, removeItem));

        final ToolItem removeAllItem = new ToolItem(toolbar, SWT.PUSH);
        removeAllItem.setImage(IconRegistry2.getIcon(GuiIcon.BroomMultiple));
        removeAllItem.setToolTipText("Remove all finished operations");
        // Enabled only when a search tab exists and its tree is not empty; with no search tab the
        // button starts disabled.
        removeAllItem.setEnabled(appWindow.getTabSearch() == null ? false : !appWindow.getTabSearch().isTreeEmpty());
        removeAllItem.addSelectionListener(new ClearLogListener(this, appWindow));

        // Reusing the search tab's tree keeps its existing operations; otherwise the task bar's
        // pane makes a new tree with this panel as its parent.
        final OperationTreeView treeView = (appWindow.getTabSearch() == null) ? appWindow.getTaskBar().getOperationsPane().createTree(this) : appWindow.getTabSearch();

        // Reparenting is needed for the reused tree, whose previous parent is elsewhere.
        treeView.setParent(this);
        operationTree = treeView;
        treeView.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		treeView.addFocusListener(focusListener);
        treeView.addSelectionListener(new ToolbarUpdateListener(this, revealItem, showLogItem, cancelItem, removeItem, appWindow));
        // Controller events reach the toolbar through ToolbarStateUpdater, independent of the
        // tree's own selection events.
        appWindow.getOperationController().addListener(new ToolbarStateUpdater(this, removeAllItem, removeItem, revealItem, showLogItem));

        // The task bar's pane is hidden while this panel shows the operations.
        appWindow.getTaskBar().hideOperationsPane();
        addDisposeListener(e -> {
            // Nothing is restored while the window is still initialising.
            if (!appWindow.isInitialising()) {
                treeView.removeFocusListener(focusListener);

                appWindow.getTaskBar().showOperations(true);
                // On Mac the collapse and the second show are deferred with asyncExec and the tree
                // is collapsed whatever the flag; elsewhere it is collapsed only when the panel
                // was minimized.
                if (Platform2.isMac()) {
                    SwtUtils.asyncExecOnDisplay(() -> {
                        appWindow.collapseTree();

                        if (!this.wasMinimized) {
                            appWindow.getTaskBar().showOperations(true);
                        }
                    });
                } else {

					if(this.wasMinimized) {
						appWindow.collapseTree();
					} else {
						appWindow.getTaskBar().showOperations(true);
                    }
                }

            }
        });
        // Each tree refresh disables cancel on the UI thread; the disposed check comes first
        // because the callback can run after the panel is gone.
        treeView.addRefreshCallback(() -> {
            if (!SwtUtils.isWidgetDisposedOrNull(cancelItem)){
                SwtUtils.runInUiThread(() -> {
                    cancelItem.setEnabled(false);
                });
            }
        });
        final OperationTreeView currentTree = treeView;
        // Only the no-selection case is handled here: all four buttons are disabled, while a
        // non-empty selection is left to ToolbarUpdateListener.
        treeView.addSelectionChangedListener(e -> {
            if (currentTree.getSelectedOperation() == null) {
                if (!SwtUtils.isWidgetDisposedOrNull(cancelItem)) cancelItem.setEnabled(false);
                if (!SwtUtils.isWidgetDisposedOrNull(showLogItem)) showLogItem.setEnabled(false);
                if (!SwtUtils.isWidgetDisposedOrNull(revealItem)) revealItem.setEnabled(false);
                if (!SwtUtils.isWidgetDisposedOrNull(removeItem)) removeItem.setEnabled(false);
            }
        });

        appWindow.getTaskBar().setOperationsFullHeight(true);
    }

	/**
	 * Package-visible and assigned in the constructor; the dispose handler uses it to unregister
	 * from the tree.
	 */
	FocusListener focusListener;

    /**
     * Factory that also runs activate(). The package constructor used by the settings does not
     * call it.
     */
    public static OperationsPanel create(Composite parent, AppWindow appWindow, List viewWeights, boolean wasMinimized) {
        OperationsPanel instance = new OperationsPanel(parent, appWindow, viewWeights, wasMinimized);
        instance.activate();
        return instance;
    }

    /**
     * Delegates to the tree's notable-log check; ToolbarUpdateListener uses the result to enable
     * the show-log button.
     */
    final boolean isRemovable(ElapsedTimer item) {
        return operationTree.hasNotableLog(item);
    }

    @Override
    public void validate(StartupSettings settings) {
    }

    @Override
    public boolean canClose() {
        // The panel always reports that it cannot be closed.
        return false;
    }

}
