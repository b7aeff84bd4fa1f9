/*
 * Preference section that turns team sharing on or off and edits two server-held email lists, a
 * block list and an allow list. refresh weighs the usage token, the app feature, the organization
 * policy and email verification to choose the banner text and which controls are enabled.
 * loadLists fetches both lists on background threads into the lists that back the table viewers.
 * Edits change those lists in place only. onShow compares each list with its saved copy and sends
 * it when they differ, and it also writes the checkbox value to the application properties.
 */
package t3.utils.gui.settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.licensing.client.NotLoggedInException;
import t3.common.certificates.UsageToken;
import t3.common.certificates.UsageTokenStore;
import t3.common.certificates.VerificationStatus;
import t3.common.importdialog.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppLauncher;
import app.notification.NotificationService;
import app.notification.ServiceException;
import app.notification.SharingApi;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.gui.proxy.NotificationLevel;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.features.PolicyReader;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.telemetry.TelemetryLogger;

public class SharingSettingsPanel extends PreferenceSection {

	/**
	 * Read at construction and again after a successful email verification from the banner link. A
	 * null token gets the sign-in banner and disabled controls.
	 */
	private UsageToken license;

	// enabled content
	private Button enableButton;
	/**
	 * Input of the block-list viewer and the list that onShow sends. While a fetch runs, or after
	 * one fails, it holds a single placeholder or error row instead of addresses.
	 */
	private final List<String> blockListItems = new ArrayList<>();
	/**
	 * Copy of the last successful fetch or save, compared in onShow to decide whether the block list must
	 * be sent.
	 */
	private final List<String> savedBlockList = new ArrayList<>();
	/**
	 * Same role for the allow list, which is sent through setSpamExclusionList.
	 */
	private final List<String> allowListItems = new ArrayList<>();
	/**
	 * Last fetched or successfully sent allow list, compared with allowListItems in onShow.
	 */
	private final List<String> savedAllowList = new ArrayList<>();

	private FocusableTableViewer blockListViewer;
	FocusableTableViewer allowListViewer;
	/**
	 * A flag becomes true only after a fetch returns a non-null list, and refresh(true) resets
	 * both flags. While a flag is false, that list's add and remove controls stay disabled and
	 * onShow does not send it.
	 */
	boolean blockListLoaded = false;
	boolean allowListLoaded = false;

	private ToolItem addAllowButton;
	private ToolItem addBlockButton;
	private ToolItem removeBlockButton;
	private ToolItem removeAllowButton;

	private Text blockEmailText;
	private Text allowEmailText;

	private Label blockListTitle;
	private Label blockListDescription;
	private Label allowListTitle;
	private Label allowListDescription;
	private Label blockEmailLabel;
	private Label allowEmailLabel;

	// disabled content
	private NoticeComposite warningBanner;
	private Label enableDescription;

	/**
	 * Used only to run the delayed refresh after verification. refresh() then hands the work to
	 * the display thread.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public SharingSettingsPanel(Composite parent) {
		super(parent);
		license = UsageTokenStore.getInstance().loadToken();
	}

	@Override
	protected void createContent(Composite parent) {
		final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		scroller.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		content = scroller;
		final Composite contentPanel = new Composite(content, SWT.NONE);
		contentPanel.setLayout(GridLayoutBuilder.create().marginSize(25, 0).margins(0, 0, 0, 10).spacing(-1, 10).build());
		contentPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// warning top text
		warningBanner = new NoticeComposite(contentPanel, "", NotificationLevel.WARNING);
		// Only the unverified-email banner text contains a link. When the dialog reports success,
		// the token is reloaded and a refresh is scheduled one second later on the scheduler
		// thread.
		warningBanner.addLinkListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (EmailVerificationDialog.showIfUnverified(parent.getShell(),
					"Team Sharing", "use Team Sharing", "Team Sharing tab")) {
				license = UsageTokenStore.getInstance().loadToken();
				scheduler.schedule(() -> refresh(), 1, TimeUnit.SECONDS);
			}
		}));

		createEnableSection(contentPanel);
		createBlockListSection(contentPanel);
		createAllowListSection(contentPanel);

		scroller.setContent(contentPanel);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// The minimum height is the panel's preferred height, so a shorter viewport shows the
		// vertical bar instead of squeezing the sections.
		scroller.setMinSize(contentPanel.getSize().x, contentPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		// Sets the checkbox from the stored property, picks the banner text and starts fetching
		// the lists if sharing is ready.
		refresh();

		if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied()) {
			final ScrollBar verticalBar = scroller.getVerticalBar();
			if (verticalBar != null) {
				verticalBar.addSelectionListener(new RefreshTableListener(this));
			}
		}

		// Checked again after refresh, so the policy disables the controls even when refresh skips
		// its feature-flag branch.
		if (PolicyReader.isTeamSharingConfigurationDisabled()) {
			setControlsEnabled(false);
		}
	}

	private void createEnableSection(Composite parent) {
		final Composite sharingComposite = new Composite(parent, SWT.NONE);
		sharingComposite.setLayout(GridLayoutBuilder.create().marginSize(5, 5).build());
		sharingComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());

		// enable all sharing features check
		addItem(() -> {
			enableButton = new Button(sharingComposite, SWT.CHECK);
			String title = "Enable Team Sharing";
			enableButton.setText(title);
			return new Pair<>(title, enableButton);
		});
		// Unchecking disables the list controls through isSharingReady, and loadLists then returns
		// at once. Checking fetches any list not yet loaded. The new value reaches the properties
		// only in onShow.
		enableButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// update block and allow list content
			setControlsEnabled(true);
			loadLists();
		}));

		enableDescription = new Label(sharingComposite, SWT.WRAP);
		enableDescription.setText("Enable or disable features like Shared Folders and Quick Share for this Studio 3T install. Re-enabling this feature will let you jump back in where you left off.");
		enableDescription.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		SwtUtils.createSeparator(sharingComposite);
	}

	private void createBlockListSection(Composite parent) {
		final Composite blockListComp = new Composite(parent, SWT.NONE);
		blockListComp.setLayout(GridLayoutBuilder.create().marginSize(5, 5).build());
		blockListComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		blockListTitle = new Label(blockListComp, SWT.NONE);
		blockListTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		blockListTitle.setText("Email address block list");
		addItem(() -> new Pair<>(blockListTitle.getText(), blockListTitle));

		blockListDescription = new Label(blockListComp, SWT.WRAP);
		blockListDescription.setText("Any Quick Share and Shared Folder invite being received from these addresses will be automatically ignored.");
		blockListDescription.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// email line
		Composite blockEmailComp = new Composite(blockListComp, SWT.NONE);
		blockEmailComp.setLayout(GridLayoutBuilder.create().columns(3).margins(0, 5, 5, 5).spacing(5, 5).build());
		blockEmailComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		blockEmailLabel = new Label(blockEmailComp, SWT.NONE);
		blockEmailLabel.setText("Email:");

		blockEmailText = (Text) WidgetFactory2.textFactory.createWidget(blockEmailComp);
		blockEmailText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		ToolBar blockEmailToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(blockEmailComp);
		blockEmailToolBar.setLayout(GridLayoutBuilder.create().build());
		blockEmailToolBar.setLayoutData(LayoutDataBuilder.create().build());
		addBlockButton = new ToolItem(blockEmailToolBar, SWT.PUSH);
		addBlockButton.setText("&Add email");
		addBlockButton.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addBlockButton.setEnabled(false);
		removeBlockButton = new ToolItem(blockEmailToolBar, SWT.PUSH);
		removeBlockButton.setText("&Remove email");
		removeBlockButton.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
		removeBlockButton.setEnabled(false);
		addItem(() -> new Pair<>(Arrays.stream(blockEmailToolBar.getItems()).map(Item::getText).collect(Collectors.joining()), blockEmailToolBar));

		Composite blockViewerComp = new Composite(blockListComp, SWT.NONE);
		// The table area has a fixed height hint of 160 pixels. The single column fills the width
		// through its weight of 1.
		blockViewerComp.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(-1, 160).build());

		Table blockTable = (Table) WidgetFactory2.tableFactory.createWidget(blockViewerComp);
		TableColumn blockTableHeader = new TableColumn(blockTable, SWT.NONE);
		blockTableHeader.setText("Blocked email addresses");
		blockTableHeader.setResizable(false);

		TableColumnLayout tcl = new TableColumnLayout();
		tcl.setColumnData(blockTableHeader, new ColumnWeightData(1));
		blockViewerComp.setLayout(tcl);

		blockListViewer = new FocusableTableViewer(blockTable);
		TableViewerColumn blockTableColumn = new TableViewerColumn(blockListViewer, blockTableHeader);
		blockTableColumn.setLabelProvider(new ColumnLabelProvider());
		blockListViewer.setContentProvider(new ArrayContentProvider());
		blockListViewer.setInput(blockListItems);

		// The two lists are passed crosswise, so an address already in the allow list cannot be
		// added to the block list.
		Runnable addBlockAction = createAddAction(blockEmailText, blockListItems, allowListItems,
				parent, "block list", "allow list", blockListViewer);

		// Remove needs a selection; the add triggers run the validating action built above.
		bindEnabledState(removeBlockButton, () -> blockListLoaded, blockListViewer);
		bindAddTriggers(blockEmailText, addBlockButton, addBlockAction);
		bindRemoveAction(removeBlockButton, blockListViewer, blockListItems);
		SwtUtils.createSeparator(blockListComp);
	}

	@SuppressWarnings("DuplicatedCode")
	private void createAllowListSection(Composite parent) {
		final Composite spameExcludeListComp = new Composite(parent, SWT.NONE);
		spameExcludeListComp.setLayout(GridLayoutBuilder.create().marginSize(5, 5).build());
		spameExcludeListComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		allowListTitle = new Label(spameExcludeListComp, SWT.NONE);
		allowListTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		allowListTitle.setText("Email address allow list");
		addItem(() -> new Pair<>(allowListTitle.getText(), allowListTitle));

		allowListDescription = new Label(spameExcludeListComp, SWT.WRAP);
		allowListDescription.setText("If the system recognizes your account as being targeted by a spam attack, you will still be able to receive Quick Share and Shared Folder invites from these email addresses.");
		allowListDescription.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Composite allowEmailComp = new Composite(spameExcludeListComp, SWT.NONE);
		allowEmailComp.setLayout(GridLayoutBuilder.create().columns(3).margins(0, 5, 5, 5).spacing(5, 5).build());
		allowEmailComp.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		allowEmailLabel = new Label(allowEmailComp, SWT.NONE);
		allowEmailLabel.setText("Email:");

		allowEmailText = (Text) WidgetFactory2.textFactory.createWidget(allowEmailComp);
		allowEmailText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		ToolBar allowEmailToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(allowEmailComp);
		allowEmailToolBar.setLayout(GridLayoutBuilder.create().build());
		allowEmailToolBar.setLayoutData(LayoutDataBuilder.create().build());
		addAllowButton = new ToolItem(allowEmailToolBar, SWT.PUSH);
		addAllowButton.setText("&Add email");
		addAllowButton.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addAllowButton.setEnabled(false);
		removeAllowButton = new ToolItem(allowEmailToolBar, SWT.PUSH);
		removeAllowButton.setText("&Remove email");
		removeAllowButton.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
		removeAllowButton.setEnabled(false);
		addItem(() -> new Pair<>(Arrays.stream(allowEmailToolBar.getItems()).map(Item::getText).collect(Collectors.joining()), allowEmailToolBar));

		Composite tableComp = new Composite(spameExcludeListComp, SWT.NONE);
		tableComp.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(-1, 160).build());

		Table table = (Table) WidgetFactory2.tableFactory.createWidget(tableComp);
		TableColumn tableHeader = new TableColumn(table, SWT.NONE);
		tableHeader.setText("Allowed email addresses");
		tableHeader.setResizable(false);

		TableColumnLayout tcl = new TableColumnLayout();
		tcl.setColumnData(tableHeader, new ColumnWeightData(1));
		tableComp.setLayout(tcl);

		allowListViewer = new FocusableTableViewer(table);
		TableViewerColumn tableColumn = new TableViewerColumn(allowListViewer, tableHeader);
		tableColumn.setLabelProvider(new ColumnLabelProvider());
		allowListViewer.setContentProvider(new ArrayContentProvider());
		allowListViewer.setInput(allowListItems);

		Runnable addAllowAction = createAddAction(allowEmailText, allowListItems, blockListItems,
				parent, "allow list", "block list", allowListViewer);

		bindEnabledState(removeAllowButton, () -> allowListLoaded, allowListViewer);
		bindAddTriggers(allowEmailText, addAllowButton, addAllowAction);
		bindRemoveAction(removeAllowButton, allowListViewer, allowListItems);
	}

	private static Runnable createAddAction(Text emailText, List<String> targetList, List<String> oppositeList,
	                                        Composite parent, String targetName, String oppositeName, FocusableTableViewer viewer) {
		return () -> {
			// Checks run in this order, and the first that fails shows a warning and leaves both
			// the list and the field unchanged. The size cap comes first, so a list already
			// holding 100 addresses rejects any input, even a blank one.
			if (targetList.size() >= 100) {
				MessageDialogs.showWarning(parent.getShell(), "Too many email addresses",
						"Your " + targetName + " may only contain 100 email addresses. Consider using wildcards (*) instead.");
				return;
			}
			String email = emailText.getText().strip();
			if (StringUtils.isBlank(email)) {
				MessageDialogs.showWarning(parent.getShell(), "Empty email address", "The email address must not be empty.");
				return;
			}
			if (email.length() > 255) {
				MessageDialogs.showWarning(parent.getShell(), "Email address too long",
						"The email address must be no longer than 255 characters.");
				return;
			}
			if (targetList.contains(email)) {
				MessageDialogs.showWarning(parent.getShell(), "Email address already in list",
						"Your " + targetName + " already contains the specific email address.");
				return;
			}
			if (oppositeList.contains(email)) {
				MessageDialogs.showWarning(parent.getShell(), "Email address already in " + oppositeName,
						"Your " + oppositeName + " already contains the specific email address.");
				return;
			}
			targetList.add(email);
			// The viewer reads targetList directly, so a refresh shows the new row. Nothing is
			// sent until onShow.
			viewer.refresh();
			emailText.setText("");
		};
	}

	private void bindEnabledState(ToolItem removeButton, Supplier<Boolean> loadTest, FocusableTableViewer viewer) {
		// Evaluated on every selection change. Removal needs the checkbox checked and enabled, the
		// list loaded and at least one row selected.
		viewer.addSelectionChangedListener(e -> removeButton.setEnabled(enableButton.getSelection() && enableButton.getEnabled()
				&& loadTest.get() && !viewer.getStructuredSelection().isEmpty()));
	}

	private static void bindRemoveAction(ToolItem removeButton, FocusableTableViewer viewer, List<String> list) {
		removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// removeAll drops every entry equal to a selected row. The server copy is updated only
			// in onShow.
			List<String> selectedEmails = viewer.getStructuredSelection().toList();
			if (!selectedEmails.isEmpty()) {
				list.removeAll(selectedEmails);
				viewer.refresh();
			}
		}));
	}

	private static void bindAddTriggers(Text emailText, ToolItem addButton, Runnable addAction) {
		emailText.addTraverseListener(e -> {
			// Return in the field adds the address. Setting doit to false cancels the traversal,
			// so the key does not also trigger the shell's default button.
			if (e.detail == SWT.TRAVERSE_RETURN) {
				addAction.run();
				e.doit = false;
			}
		});
		addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addAction.run()));
	}

	@Override
	protected void onShow() {
		// The property is written only when it differs from the checkbox. The change then restarts
		// the notification service, updates the main window and task bar sharing state, and logs
		// the change to telemetry.
		if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
			boolean enabled = enableButton.getSelection();
			if (AppProperties.getInstance().isEnableTeamSharing() != enabled) {
				AppProperties.getInstance().setEnableTeamSharing(enabled);
				NotificationService.INSTANCE.restart(0L);
				AppWindow.getInstance().setTeamSharingEnabled(FeatureFlags.TEAM_SHARING.isEnabled());
				AppWindow.getInstance().getTaskBar().updateSharingState(true);
				TelemetryLogger.INSTANCE.logDisableTeamSharingFromPreference(!enabled);
			}
		}

		// Sending follows the property write, so switching sharing off here skips sending both
		// lists.
		if (!FeatureFlags.TEAM_SHARING.isEnabled() || !isSharingReady()) {
			return;
		}

		// isEqualCollection ignores order but counts occurrences. Reordering the same addresses
		// therefore triggers no send.
		if (blockListLoaded && !CollectionUtils.isEqualCollection(blockListItems, savedBlockList)) {
			AtomicReference<Throwable> blockListError = new AtomicReference<>();
			// Checked exceptions are wrapped in RuntimeException, which runAsync wraps again in
			// CompletionException. exceptionally unwraps both layers to record the original
			// exception and returns null, so join completes normally whether or not the call
			// failed.
			AppLauncher.runWithUiPumping(() -> CompletableFuture.runAsync(() -> {
				try {
					SharingApi.setBlockList(blockListItems);
				} catch (IOException | NotLoggedInException | ServiceException e) {
					throw new RuntimeException(e);
				}
			}).exceptionally(e -> {
				if (e instanceof CompletionException) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						blockListError.set(cause.getCause());
					}
				}
				return null;
			}).join());
			// After a failed block-list send the method returns, so the allow list is not sent in
			// this call and the saved block copy keeps its old value.
			if (blockListError.get() != null) {
				return;
			}
			savedBlockList.clear();
			savedBlockList.addAll(blockListItems);
		}
		if (allowListLoaded && !CollectionUtils.isEqualCollection(allowListItems, savedAllowList)) {
			AtomicReference<Throwable> allowListError = new AtomicReference<>();
			AppLauncher.runWithUiPumping(() -> CompletableFuture.runAsync(() -> {
				try {
					SharingApi.setSpamExclusionList(allowListItems);
				} catch (IOException | NotLoggedInException | ServiceException e) {
					throw new RuntimeException(e);
				}
			}).exceptionally(e -> {
				if (e instanceof CompletionException) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						allowListError.set(cause.getCause());
					}
				}
				return null;
			}).join());
			// A failed allow-list send keeps the old saved copy, so the next onShow tries again.
			if (allowListError.get() == null) {
				savedAllowList.clear();
				savedAllowList.addAll(allowListItems);
			}
		}
	}

	@Override
	protected void refresh() {
		// Runs the full reload synchronously on the display thread, because refresh can be called
		// from the scheduler thread.
		SwtUtils.syncExecOnDisplay(() -> refresh(true));
	}

	// doReload also fetches the block and allow lists again
	protected void refresh(boolean doReload) {
		boolean enableControls = true;

		if (FeatureFlags.TEAM_SHARING.isEnabled(true)) {
			enableButton.setSelection(AppProperties.getInstance().isEnableTeamSharing());

			// These conditions match the first two banner branches, which also clear
			// enableControls. setControlsEnabled therefore keeps the checkbox disabled in those
			// cases.
			if (!AppInfo.hasFeature(AppFeature.TEAM_SHARING) || license == null || !license.isTeamSharingEnabled()) {
				enableButton.setEnabled(false);
			}

			// The branches are in priority order and only the first match is shown. An unverified
			// email leaves enableControls true, so the checkbox stays usable while isSharingReady
			// still disables the lists.
			if (license == null || !AppInfo.hasFeature(AppFeature.TEAM_SHARING)) {
				// can't override this message with any other (policy or unverified)
				warningBanner.setLinkText("Team Sharing is currently only available to users of account-based licenses. Please sign in to a 3T Account which has a license associated with it.");
				warningBanner.show();
				enableControls = false;
			} else if (!license.isTeamSharingEnabled()) {
				warningBanner.setLinkText("The license administrator has disabled Team Sharing for the entire license.");
				warningBanner.show();
				enableControls = false;
			} else if (PolicyReader.isTeamSharingConfigurationDisabled()) {
				warningBanner.setLinkText("Team Sharing has been disabled in your organization.");
				warningBanner.show();
				enableControls = false;
			} else if (license.getEmailVerificationStatus() != VerificationStatus.VERIFIED) {
				warningBanner.setLinkText("You haven't verified your email: until then, you can neither join or create a shared folder nor accept or send Quick Share requests. <a>Verify your email now</a>.");
				warningBanner.show();
			} else {
				warningBanner.hide();
			}
		}

		setControlsEnabled(enableControls);

		// With doReload false, as in resetToDefaults, the banner and enablement are recomputed but
		// the lists and any local edits are kept.
		if (!doReload) {
			return;
		}

		// Clearing the flags makes loadLists fetch both lists again, which replaces any unsent
		// edits.
		blockListLoaded = false;
		allowListLoaded = false;
		loadLists();
	}

	private void loadLists() {
		// When sharing is not ready, the lists keep whatever rows they already hold.
		if (!isSharingReady()) {
			return;
		}

		if (!blockListLoaded) {
			blockListItems.clear();
			// The placeholder is shown while fetching. Because blockListLoaded is false, it can be
			// neither edited nor sent.
			blockListItems.add("Loading...");
			blockListViewer.refresh();

			// supplyAsync runs the fetch on the common pool, and a null result counts as failure.
			// On success, the viewer list and the saved copy both receive the result, so onShow
			// finds no difference until the user edits.
			CompletableFuture.supplyAsync(SharingApi::getBlockList).thenAccept(result -> {
				if (result == null) {
					blockListItems.clear();
					blockListItems.add("Could not load block list.");
				} else {
					blockListItems.clear();
					blockListItems.addAll(result);
					savedBlockList.clear();
					savedBlockList.addAll(result);
					blockListLoaded = true;
				}
				// This callback runs on a pool thread, so the viewer refresh and enablement update
				// go through runOnViewerControl. Now that the flag is set, setControlsEnabled can
				// enable the add and remove controls.
				SwtUtils.runOnViewerControl(blockListViewer, () -> {
					blockListViewer.refresh();
					setControlsEnabled(true);
				});
			});
		}

		// The allow-list fetch is independent of the block-list one, so either can finish or fail
		// first.
		if (!allowListLoaded) {
			allowListItems.clear();
			allowListItems.add("Loading...");
			allowListViewer.refresh();

			CompletableFuture.supplyAsync(SharingApi::getSpamExclusionList).thenAccept(result -> {
				if (result == null) {
					allowListItems.clear();
					allowListItems.add("Could not load allow list.");
				} else {
					allowListItems.clear();
					allowListItems.addAll(result);
					savedAllowList.clear();
					savedAllowList.addAll(result);
					allowListLoaded = true;
				}
				SwtUtils.runOnViewerControl(allowListViewer, () -> {
					allowListViewer.refresh();
					setControlsEnabled(true);
				});
			});
		}
	}

	private boolean isSharingReady() {
		// The checkbox's enabled state is part of the test, so disabling the checkbox also
		// disables both lists.
		return license != null && license.isTeamSharingEnabled() &&
				license.getEmailVerificationStatus() == VerificationStatus.VERIFIED
				&& enableButton.getSelection() && enableButton.getEnabled();
	}

	private void setControlsEnabled(boolean enabled) {
		// The parameter applies only to the checkbox and its description.
		enableButton.setEnabled(enabled);
		enableDescription.setEnabled(enabled);

		// Recomputed after the checkbox has been set above. So setControlsEnabled(false) always
		// disables the list controls, and passing true with the checkbox unchecked still gives
		// false here.
		enabled = isSharingReady();
		blockListViewer.getTable().setEnabled(enabled);
		allowListViewer.getTable().setEnabled(enabled);

		// Editing controls also need their list loaded, so they stay disabled during a fetch or
		// after a failed one.
		addBlockButton.setEnabled(enabled && blockListLoaded);
		removeBlockButton.setEnabled(enabled && blockListLoaded);
		addAllowButton.setEnabled(enabled && allowListLoaded);
		removeAllowButton.setEnabled(enabled && allowListLoaded);

		blockEmailText.setEnabled(enabled && blockListLoaded);
		allowEmailText.setEnabled(enabled && allowListLoaded);

		blockListTitle.setEnabled(enabled);
		blockListDescription.setEnabled(enabled);
		blockEmailLabel.setEnabled(enabled);
		allowListTitle.setEnabled(enabled);
		allowListDescription.setEnabled(enabled);
		allowEmailLabel.setEnabled(enabled);
	}


	@Override
	public void resetToDefaults() {
		// Sets nothing back to a stored default; it only recomputes the banner and enablement.
		refresh(false);
	}
}
