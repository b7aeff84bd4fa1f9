/*
 * Sidebar section that shows the window's operation controller as a tree, with a toolbar to
 * cancel, open the status log, reveal, remove one or all finished entries and pop out. buildLayout
 * creates the buttons, most of them disabled. populate builds the tree, themes the header and
 * wires the selection, button-state and refresh listeners that enable or disable the buttons.
 * Listener classes in this package reach the buttons, tree and controller through package-private
 * fields. If the tree was disposed while hidden, setVisible rebuilds it before showing, and split
 * weights are saved under the pane's own key.
 */
package t3.eldanex.gui.popup;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import app.utils.settings.AppProperties;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.operations.ui.OperationTreeView;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class OperationsPane extends SidebarSection {

	public OperationsPane(Composite composite, int alignment, AppWindow appWindow) {
		super(composite, alignment, appWindow);

	}

	private final String paneSizeKey = "operationsPaneSize";

	/**
	 * Package-private so the listener classes can enable, disable and read these buttons.
	 */
	ToolItem cancelButton;
	ToolItem showStatusLogButton;
	ToolItem revealButton;
	ToolItem removeFinishedButton;
	ToolItem removeAllFinishedButton;
	private ToolItem popOutButton;

	OperationController operationQueue;
	OperationTreeView operationsTree;
	/**
	 * Only setBusy and isBusy read or write this flag here.
	 */
	private boolean busy;

	@Override
	public String getTitle() {
		return "Operations";
	}

	@Override
	public void buildLayout() {

		cancelButton = new ToolItem(toolBar, SWT.PUSH);
		cancelButton.setToolTipText("Cancel operation");
		cancelButton.setImage(IconRegistry2.getIcon(GuiIcon.Cancel));
		cancelButton.setEnabled(false);
		cancelButton.addSelectionListener(new CancelOperationListener(this));

		updateToolBar();

		showStatusLogButton = new ToolItem(toolBar, SWT.PUSH);
		showStatusLogButton.setToolTipText("Show status log");
		showStatusLogButton.setEnabled(false);
		showStatusLogButton.setImage(IconRegistry2.getIcon(GuiIcon.ShowStatusLog));

		showStatusLogButton.addSelectionListener(new OpenItemListener(this));

		// A spacer item separates the cancel and log buttons from the rest.
		SwtUtils.createSpacerToolItem(toolBar, 10, false);

		revealButton = new ToolItem(toolBar, SWT.PUSH);
		revealButton.setToolTipText(Platform2.isMac() ? "Reveal in Finder" : "Open in File Explorer");

		revealButton.setEnabled(false);
		revealButton.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
		revealButton.addSelectionListener(new RevealListener(this));

		updateToolBar();

		removeFinishedButton = new ToolItem(toolBar, SWT.PUSH);
		removeFinishedButton.setToolTipText("Remove one finished operation");
		removeFinishedButton.setEnabled(false);
		removeFinishedButton.setImage(IconRegistry2.getIcon(GuiIcon.Broom));

		updateToolBar();

		removeAllFinishedButton = new ToolItem(toolBar, SWT.PUSH);
		removeAllFinishedButton.setToolTipText("Remove all finished operations");
		// The tree does not exist yet when the toolbar is built before populate, so this starts
		// disabled in that case.
		removeAllFinishedButton.setEnabled(getOperationsTree() != null && !getOperationsTree().isTreeEmpty());
		removeAllFinishedButton.setImage(IconRegistry2.getIcon(GuiIcon.BroomMultiple));
		removeAllFinishedButton.addSelectionListener(new RemoveAllFinishedListener(this));

		updateToolBar();

		popOutButton = new ToolItem(toolBar, SWT.PUSH);
		popOutButton.setToolTipText("Pop out into full tab");
		popOutButton.setImage(IconRegistry2.getIcon(GuiIcon.OpenInTab));
		popOutButton.addSelectionListener(new ToolbarRefreshListener(this));

		updateToolBar();

		// The remove-one listener is attached only after every button exists.
		removeFinishedButton.addSelectionListener(new RemoveFinishedOperationListener(this));

	}

	@Override
	public void populate() {

		createTree(getDetailArea());

		// Header colours are applied later on the UI thread, each only to live widgets; the tree
		// gets the theme's primary background.
		operationsTree.getDisplay().asyncExec(() -> {
			SwtUtils.setBackgroundIfAlive(titleArea, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getTitleRow(), ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(titleLabel, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getToolRow(), ThemeRegistrar.getAlternateBackground());

			SwtUtils.setBackgroundIfAlive(toolBar, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundExcept(toolBar, ThemeRegistrar.getAlternateBackground(), ToolBar.class);

			SwtUtils.setBackgroundIfAlive(operationsTree, Theme.resolveColorFrom(
					"primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
		});

		operationsTree.addSelectionListener(new OperationSelectionListener(this));

		// Button state follows controller events through ButtonStateListener.
		getOperationQueue().addListener(new ButtonStateListener(this));
		// After each tree refresh, cancel is disabled and the status log button is enabled again
		// if an operation is still selected. The check on the cancel button skips all of this once
		// the toolbar is gone.
		operationsTree.addRefreshCallback(() -> {
			if (!SwtUtils.isWidgetDisposedOrNull(cancelButton)) {
				SwtUtils.runInUiThread(() -> cancelButton.setEnabled(false));
				SwtUtils.runInUiThread(
						() -> getSelectedOperation().ifPresent(item -> showStatusLogButton.setEnabled(true)));
			}

		});
	}

	/**
	 * Builds a new view each time it is called, on the window's operations (the jobs the window
	 * runs), so the pane shows them.
	 */
	public OperationTreeView createTree(Composite parent) {
		// Each call registers a new OperationEventListener, makes the new view the controller's
		// view and adds that view as a controller listener.
		operationQueue = AppWindow.getInstance().getOperationController();
		operationQueue.addListener(new OperationEventListener(this));
		operationsTree = new OperationTreeView(parent, operationQueue);
		operationsTree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		operationQueue.setView(operationsTree);
		operationQueue.addListener(operationsTree);

		// Handles only the loss of selection, disabling the four selection-dependent buttons;
		// enabling them is left to other listeners.
		operationsTree.addSelectionChangedListener(e -> {
			if (operationsTree.getSelectedOperation() == null) {
				cancelButton.setEnabled(false);
				showStatusLogButton.setEnabled(false);
				revealButton.setEnabled(false);
				removeFinishedButton.setEnabled(false);
			}
		});

		return operationsTree;
	}


	/**
	 * Empty when no operation is selected.
	 */
	public Optional<ElapsedTimer> getSelectedOperation() {
		return Optional.ofNullable(operationsTree.getSelectedOperation());
	}

	/**
	 * Wraps what the tree reports as its root operation, and is empty when that is null;
	 * RemoveFinishedOperationListener acts on this value.
	 */
	public Optional<ElapsedTimer> getSelectedItem() {
		return Optional.ofNullable(operationsTree.getRootOperation());
	}

	public OperationController getOperationQueue() {
		return operationQueue;
	}

	public OperationTreeView getOperationsTree() {
		return operationsTree;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	@Override
	public void setVisible(boolean visible) {

		// Rebuilds the tree if the content was disposed while the pane was hidden.
		if (operationsTree.isDisposed()) {
			// Repeats the tree creation, selection listener and refresh callback from populate;
			// the header colouring and ButtonStateListener are not added again.
			createTree(getDetailArea());
			operationsTree.addSelectionListener(new OperationSelectionListener(this));
			operationsTree.addRefreshCallback(() -> {
				if (!SwtUtils.isWidgetDisposedOrNull(cancelButton)) {
					SwtUtils.runInUiThread(() -> cancelButton.setEnabled(false));
					SwtUtils.runInUiThread(
							() -> getSelectedOperation().ifPresent(item -> showStatusLogButton.setEnabled(true)));
				}
			});

		}
		super.setVisible(visible);
	}

	@Override
	public int[] getWeights() {
		// Returns the stored weights for this pane, or the section defaults.
		return AppProperties.getInstance().getHistory().loadWeights(paneSizeKey, super.getWeights());
	}

	@Override
	public void setWeights(int[] weights) {
		super.setWeights(weights);
		// Weights are saved after being applied, and then the properties are written.
		AppProperties.getInstance().getHistory().saveWeights(paneSizeKey, weights);
		AppProperties.getInstance().saveProperties();
	}

	private boolean containsOperation(ElapsedTimer operation) {
		return getOperationsTree().hasNotableLog(operation);
	}

}
