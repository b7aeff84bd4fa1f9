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
import t3.sharing.connections.tree.SharedFolder;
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

/**
 * Pane showing the user's own shared folders and local repositories, with a loading page stacked
 * over the resource tree.
 */
public class MyResourcesPane extends ExpressionUtils {

	public MyResourcesPane(Composite composite, int alignment, AppWindow appWindow) {
		super(composite, alignment, appWindow);

		// Runs during super construction order, before initialize builds resourceTree, so
		// resourceTree is still null here and no dispose hook gets added.
		registerTreeListener();


	}

	private final String paneSizeKey = "myResourcesPaneSize";

	ResourceContextMenu resourceTree;

	protected Instant lastUpdated = Instant.now();
	protected String refreshTooltip = "";
	protected ToolItem refreshButton;
	protected ToolItem manageAccessButton;
	private BusySpinner spinner;
	private Composite loadingPage;
	/**
	 * The field keeps one lambda instance, so the same listener object can be removed again on
	 * dispose.
	 */
	final BiConsumer serverRefreshListener = (BiConsumer<SharedFolder, String>) this::onServerNotification;


	@Override
	public String getTitle() {
		return "My resources";
	}

	@Override
	public void createToolItems() {

		createAddFolderButton();

		manageAccessButton = new ToolItem(toolBar, SWT.PUSH);
		manageAccessButton.setToolTipText("Manage members rights for the folder");
		manageAccessButton.setImage(IconRegistry2.getIcon(GuiIcon.ManageAccessFolder));
		manageAccessButton.addSelectionListener(new ManageAccessListener(this));
		manageAccessButton.setEnabled(false);

		addSeparator();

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

		addSeparator();
	}

	private void createAddFolderButton() {
		ToolItem addFolderButton = new ToolItem(toolBar, SWT.PUSH);
		addFolderButton.setToolTipText("Add a new shared folder");
		addFolderButton.setImage(IconRegistry2.getIcon(GuiIcon.TeamSharingAddFolder));
		addFolderButton.addSelectionListener(new AddFolderListener(this));

		addSeparator();
	}

	private void createAddRepositoryButton() {
		ToolItem appendUtilsButton = new ToolItem(toolBar, SWT.PUSH);
		appendUtilsButton.setToolTipText("Add a new local repository");
		appendUtilsButton.setImage(IconRegistry2.getIcon(GuiIcon.TeamSharingAddFolder));
		appendUtilsButton.addSelectionListener(new AddRepositoryListener(this));

		addSeparator();
	}

	private void onServerNotification(SharedFolder sharedFolder, String message) {
		// Only a null/null notification updates the refresh tooltip; refreshContent calls it this
		// way itself.
		if (sharedFolder == null && message == null) {
			SwtUtils.asyncExecIfAlive(refreshButton, () -> {
				if (FeatureFlags.TEAM_SHARING.isEnabled()) {

					// lastUpdated starts at construction time and is never set to null here, so
					// the tooltip is always rebuilt.
					if (lastUpdated != null) {
						lastUpdated = Instant.now();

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
	 * Must run on the UI thread: the Display captured here is used later to hide the spinner.
	 */
	final void refreshContent() {
		Display current = Display.getCurrent();
		stackLayout.topControl = loadingPage;
		getContentComposite().layout(true, true);

		spinner.startAnimation();
		long t1 = System.currentTimeMillis();
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
			InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();

			FolderCache.INSTANCE.setCacheOutdated();
			// With sharing on, the folder cache is marked stale and then refilled in the
			// background rather than the tree reloaded directly.
			CompletableFuture.runAsync(FolderCache.INSTANCE::getSharedFolders);
		} else {
			resourceTree.refresh();
		}

		onServerNotification(null, null);

		new NamedThread(() -> {
			long t2 = System.currentTimeMillis();

			// For example, a refresh that took 300 ms sleeps 700 ms more, so the spinner never
			// just flickers.
			long diff = t2 - t1;

			// keep the loading page visible for at least one second
			if(diff < 1000) {
				try {
					Thread.sleep(1000 - diff);
				} catch (InterruptedException e) {
					Logger.debug("refresh animation interrupted in My resource tree.");
				}
			}

			// The app may have closed during the sleep; posting to a disposed Display would fail.
			if (!current.isDisposed()) {
				current.asyncExec(() -> {
					spinner.stop();
					showLoadingPage(false);
				});
			}

		}, "refresh resource pane thread").start();

	}

	public void registerTreeListener() {
		if (getResourceTreeListener() != null) {
			getResourceTreeListener().addChangeListener(serverRefreshListener);

			if (resourceTree != null) {

				// Unregisters the change listener along with the tree, so notifications stop
				// reaching a disposed pane.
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
	public void initialize() {

		// Both pages share the parent under a StackLayout, and only topControl decides which one
		// shows.
		stackLayout = new StackLayout();
		if (getParentComposite() != null) {
			getParentComposite().setLayout(stackLayout);
		}
		createLoadingPanel(getParentComposite());
		createResourceTree(getParentComposite());

		// Starts on the tree; the loading page appears only during refreshContent.
		showLoadingPage(false);

	}

	public void updateAccessButton() {
		if (resourceTree != null) {
			SharedFolder selectedFolder = resourceTree.getSelectedFolder();
			manageAccessButton.setEnabled(selectedFolder != null);
			// The button stays enabled for folders the user cannot manage, but then only offers to
			// view the rights.
			manageAccessButton.setToolTipText(selectedFolder != null && !selectedFolder.canManage() ? "View members rights for the folder" : "Manage members rights for the folder");
		}
	}

	private void createLoadingPanel(Composite parent) {
		loadingPage = new Composite(parent, SWT.NONE);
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

		spinner = SpinnerFactory.createSpinner(spinnerComposite, SWT.NONE, SpinnerSize.Spinner16x16);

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
		resourceTree = new ResourceContextMenu(appWindow, contentComposite, this::updateAccessButton);

		resourceTree.getDisplay().asyncExec(() -> {
			SwtUtils.setBackgroundIfAlive(headerArea, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getLeftArea(), ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(footerArea, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundIfAlive(getRightArea(), ThemeRegistrar.getAlternateBackground());

			SwtUtils.setBackgroundIfAlive(toolBar, ThemeRegistrar.getAlternateBackground());
			SwtUtils.setBackgroundExcept(toolBar, ThemeRegistrar.getAlternateBackground(), ToolBar.class);

			SwtUtils.setBackgroundIfAlive(resourceTree, Theme.resolveColorFrom(
					"primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));

		});
		resourceTree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
	}
	private void showLoadingPage(boolean show) {

		if (show) {
			stackLayout.topControl = loadingPage;
		} else {
			stackLayout.topControl = resourceTree;
		}
		if(SwtUtils.isWidgetDisposedOrNull(getContentComposite()))
			return;
		getContentComposite().layout(true, true);
	}
	/**
	 * Returns null until the tree exists and has an account, so callers must check for null.
	 */
	public ConnectionTreeProvider getResourceTreeListener() {
		if (resourceTree != null && resourceTree.getAccount() != null) {
			return resourceTree.getAccount();
		}
		return null;
	}


	@Override
	public void setVisible(boolean show) {
		super.setVisible(show);
		// Visibility is saved on every toggle, so the pane reopens in its last state.
		AppProperties.getInstance().setPaneVisible(show);
		AppProperties.getInstance().save();
	}

	@Override
	public int[] getPaneSizes() {
		return AppProperties.getInstance().getHistory().getIntArray(paneSizeKey, super.getPaneSizes());
	}

	@Override
	public void setPaneSizes(int[] weights) {
		super.setPaneSizes(weights);
		AppProperties.getInstance().getHistory().setIntArray(paneSizeKey, weights);
		AppProperties.getInstance().save();
	}


}
