/*
 * Sidebar section that lists the user's resources in a tree, with a toolbar for adding folders and
 * repositories, managing access, refreshing and help. The detail area uses a stack layout with two
 * pages, a spinner loading page and the resource tree; populate builds both and shows the tree. A
 * refresh swaps in the loading page and starts background reloading, and a helper thread switches
 * back to the tree after at least one second. A change listener on the tree's account provider
 * updates the refresh tooltip and is removed when the tree is disposed. Pane size and expanded
 * state are saved to the application properties.
 */
package t3.eldanex.gui.popup;

import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.cache.FolderCache;
import app.sharing.invites.InvitationManager;
import app.connections.tree.ConnectionTreeProvider;
import app.connections.tree.ResourceContextMenu;
import app.connections.tree.SharedFolderNode;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.gui.BusySpinner;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import app.utils.settings.AppProperties;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.time.TimeUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class MyResourcesPane extends SidebarSection {

	public MyResourcesPane(Composite composite, int alignment, AppWindow appWindow) {
		super(composite, alignment, appWindow);

		// Runs after the super constructor, whose populate has built resourceTree, so the
		// listener and its dispose hook are added here.
		registerTreeListener();


	}

	/**
	 * Key under which the split weights are stored in the properties history; getWeights and
	 * setWeights both use it.
	 */
	private final String paneSizeKey = "myResourcesPaneSize";

	ResourceContextMenu resourceTree;

	/**
	 * Time shown in the refresh tooltip; onServerNotification replaces it only while it is
	 * non-null.
	 */
	protected Instant lastUpdated = Instant.now();
	protected String refreshTooltip = "";
	protected ToolItem refreshButton;
	protected ToolItem manageAccessButton;
	private BusySpinner spinner;
	private Composite loadingPage;
	/**
	 * onServerNotification kept in one field so the same instance can be added to the provider and
	 * later removed. Like every field initializer, it is assigned only after the super constructor
	 * returns, so registration has to happen in this class's constructor body.
	 */
	final BiConsumer serverRefreshListener = (BiConsumer<SharedFolderNode, String>) this::onServerNotification;


	@Override
	public String getTitle() {
		return "My resources";
	}

	@Override
	public void buildLayout() {

		createAddFolderButton();

		// Stays disabled until updateAccessButton sees a selected folder.
		manageAccessButton = new ToolItem(toolBar, SWT.PUSH);
		manageAccessButton.setToolTipText("Manage members rights for the folder");
		manageAccessButton.setImage(IconRegistry2.getIcon(GuiIcon.ManageAccessFolder));
		manageAccessButton.addSelectionListener(new ManageAccessListener(this));
		manageAccessButton.setEnabled(false);

		updateToolBar();

		createRefreshButton();

		createAddRepositoryButton();


		ToolItem helpButton = new ToolItem(toolBar, SWT.PUSH);
		helpButton.setToolTipText("New to Team Sharing? Click here to view the tutorial.");
		helpButton.setImage(IconRegistry2.getIcon(GuiIcon.Help));
		helpButton.addSelectionListener(new HelpListener(this));


	}

	private void createRefreshButton() {
		refreshButton = new ToolItem(toolBar, SWT.PUSH);
		refreshButton.setToolTipText(refreshTooltip);
		refreshButton.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
		refreshButton.addSelectionListener(new RefreshResourcesListener(this));

		updateToolBar();
	}

	private void createAddFolderButton() {
		ToolItem addFolderButton = new ToolItem(toolBar, SWT.PUSH);
		addFolderButton.setToolTipText("Add a new shared folder");
		addFolderButton.setImage(IconRegistry2.getIcon(GuiIcon.TeamSharingAddFolder));
		addFolderButton.addSelectionListener(new AddFolderListener(this));

		updateToolBar();
	}

	private void createAddRepositoryButton() {
		ToolItem appendUtilsButton = new ToolItem(toolBar, SWT.PUSH);
		appendUtilsButton.setToolTipText("Add a new local repository");
		appendUtilsButton.setImage(IconRegistry2.getIcon(GuiIcon.TeamSharingAddFolder));
		appendUtilsButton.addSelectionListener(new AddRepositoryListener(this));

		updateToolBar();
	}

	/**
	 * Acts only on the call where both arguments are null, which is the form refreshContent uses;
	 * other notifications are ignored here. The work is posted to the UI thread through the
	 * refresh button and is skipped if that button is gone.
	 */
	private void onServerNotification(SharedFolderNode sharedFolder, String message) {
		if (sharedFolder == null && message == null) {
			SwtUtils.asyncExecIfAlive(refreshButton, () -> {
				if (FeatureFlags.TEAM_SHARING.isEnabled()) {

					if (lastUpdated != null) {
						lastUpdated = Instant.now();

						// The tooltip becomes the refresh text followed by the long-format time of
						// this update.
						refreshTooltip = "Refresh the My Resources pane" + "\nLast updated: ";
						refreshTooltip += TimeUtils.formatDateTimeLong(lastUpdated);
					}
					refreshButton.setToolTipText(refreshTooltip);
					Logger.debug("Server refreshed from the notification server.");
				}

			});
		}
	}

	public void refresh() {
		resourceTree.reloadContent();
	}

	/**
	 * Must run on the UI thread: Display.getCurrent returns null elsewhere, and the later
	 * isDisposed check on it would then fail.
	 */
	final void refreshContent() {
		Display current = Display.getCurrent();
		// Switches the stack to the loading page directly; layout(true, true) makes the swap
		// visible before the spinner starts.
		stackLayout.topControl = loadingPage;
		getDetailArea().layout(true, true);

		spinner.startAnimation();
		// Start time, compared on the helper thread so the loading page stays up for a minimum
		// time.
		long t1 = System.currentTimeMillis();
		// With team sharing on, invitations and quick shares are fetched, the folder cache is
		// marked outdated, and shared folders are reloaded off the UI thread; otherwise only the
		// local tree is refreshed.
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
			InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();

			FolderCache.INSTANCE.setCacheOutdated();
			CompletableFuture.runAsync(FolderCache.INSTANCE::getSharedFolders);
		} else {
			resourceTree.refresh();
		}

		// Updates the last-updated time in the refresh tooltip right away.
		onServerNotification(null, null);

		new NamedThread(() -> {
			long t2 = System.currentTimeMillis();

			// Example: if the steps above took 300 ms, diff is 300 and the thread sleeps 700 ms,
			// so the loading page shows for about one second; a diff of 1000 or more skips the
			// wait.
			long diff = t2 - t1;

			// keep the loading page visible for at least one second
			if(diff < 1000) {
				try {
					Thread.sleep(1000 - diff);
				} catch (InterruptedException e) {
					// On interrupt the wait ends early, and the pane still switches back to the
					// tree.
					Logger.debug("refresh animation interrupted in My resource tree.");
				}
			}

			// The captured display is used because this thread has no current display; a disposed
			// display gets no work.
			if (!current.isDisposed()) {
				current.asyncExec(() -> {
					spinner.stop();
					showLoadingPage(false);
				});
			}

		}, "refresh resource pane thread").start();

	}

	/**
	 * When the tree or its account is missing, no listener is added and no dispose hook is
	 * installed.
	 */
	public void registerTreeListener() {
		if (getResourceTreeListener() != null) {
			getResourceTreeListener().addChangeListener(serverRefreshListener);

			if (resourceTree != null) {

				// Removes the listener when the tree is disposed, so the provider stops calling
				// back into this pane.
				resourceTree.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						if (getResourceTreeListener() != null) {
							getResourceTreeListener().removeChangeListener(serverRefreshListener);
						}
					}
				});
			}
		}

	}

	@Override
	public void populate() {

		// Both pages are created in the detail area: first the loading panel, then the tree, and
		// the tree is shown.
		stackLayout = new StackLayout();
		if (getDetailArea() != null) {
			getDetailArea().setLayout(stackLayout);
		}
		createLoadingPanel(getDetailArea());
		createResourceTree(getDetailArea());

		showLoadingPage(false);

	}

	/**
	 * Callback handed to the tree and run when its selection changes. The button is enabled only
	 * when a folder is selected. The tooltip says view for a folder the user does not administer
	 * and manage otherwise, including when nothing is selected.
	 */
	public void updateAccessButton() {
		if (resourceTree != null) {
			SharedFolderNode selectedFolder = resourceTree.getSelectedFolder();
			manageAccessButton.setEnabled(selectedFolder != null);
			manageAccessButton.setToolTipText(selectedFolder != null && !selectedFolder.isAdmin() ? "View members rights for the folder" : "Manage members rights for the folder");
		}
	}

	private void createLoadingPanel(Composite parent) {
		loadingPage = new Composite(parent, SWT.NONE);
		// Nested composites centre the 16x16 spinner above a wrapping message: the page fills the
		// area, the middle composite is centred vertically with 8 px spacing, and the spinner and
		// text rows sit inside it.
		loadingPage.setLayout(GridLayoutBuilder.create().build());
		loadingPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

		Composite centeringComposite = new Composite(loadingPage, SWT.NONE);
		centeringComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 8).build());
		centeringComposite.setLayoutData(
				LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.CENTER).build());

		Composite spinnerComposite = new Composite(centeringComposite, SWT.NONE);
		spinnerComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		spinnerComposite.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());

		spinner = SpinnerFactory.createLoadingSpinner(spinnerComposite, SWT.NONE, SpinnerSize.Spinner16x16);

		Composite textComposite = new Composite(centeringComposite, SWT.NONE);
		textComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 0).build());
		textComposite.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

		Label loadingLabel = new Label(textComposite, SWT.WRAP);
		loadingLabel.setText("Updating latest resources. This operation may take a few seconds.");
		loadingLabel.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
	}

	private void createResourceTree(Composite contentComposite) {
		// updateAccessButton is passed in as the tree's selection callback.
		resourceTree = new ResourceContextMenu(appWindow, contentComposite, this::updateAccessButton);

		// Colours are applied later on the UI thread, and only to widgets still alive. Header
		// widgets get the alternate background, as do the toolbar's children except nested
		// toolbars. The tree gets the theme's primary background, falling back to the system
		// widget colour.
		resourceTree.getDisplay().asyncExec(() -> {
			SwtUtils.setBackgroundIfAlive(titleArea, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getTitleRow(), ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(titleLabel, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getToolRow(), ThemeRegistrar.getAlternateBackground());

			SwtUtils.setBackgroundIfAlive(toolBar, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundExcept(toolBar, ThemeRegistrar.getAlternateBackground(), ToolBar.class);

			SwtUtils.setBackgroundIfAlive(resourceTree, Theme.resolveColorFrom(
					"primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));

		});
		resourceTree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
	}
	/**
	 * topControl is set even when the detail area is gone; in that case the layout call that would
	 * make the change visible is skipped.
	 */
	private void showLoadingPage(boolean show) {

		if (show) {
			stackLayout.topControl = loadingPage;
		} else {
			stackLayout.topControl = resourceTree;
		}
		if(SwtUtils.isWidgetDisposedOrNull(getDetailArea()))
			return;
		getDetailArea().layout(true, true);
	}
	/**
	 * Returns the tree's account as the change provider, or null when the tree or its account is
	 * absent; callers check for null.
	 */
	public ConnectionTreeProvider getResourceTreeListener() {
		if (resourceTree != null && resourceTree.getAccount() != null) {
			return resourceTree.getAccount();
		}
		return null;
	}


	@Override
	public void setVisible(boolean show) {
		// Also saves the expanded state and writes the properties at once.
		super.setVisible(show);
		AppProperties.getInstance().setMyResourcesPaneExpanded(show);
		AppProperties.getInstance().saveProperties();
	}

	@Override
	public int[] getWeights() {
		// Returns the saved weights for this pane, or the section defaults when none are stored.
		return AppProperties.getInstance().getHistory().loadWeights(paneSizeKey, super.getWeights());
	}

	@Override
	public void setWeights(int[] weights) {
		super.setWeights(weights);
		// Weights are saved after being applied, and then the properties are written.
		AppProperties.getInstance().getHistory().saveWeights(paneSizeKey, weights);
		AppProperties.getInstance().saveProperties();
	}


}
