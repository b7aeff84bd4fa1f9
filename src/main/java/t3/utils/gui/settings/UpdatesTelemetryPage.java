/*
 * Builds an SWT preferences page with checkboxes for the What's New page, anonymous telemetry,
 * update checks, background downloads and the Quickstart page. The constructor picks a license
 * category once, and that category decides which update checkbox createContent builds. onShow
 * writes the checkbox states to AppProperties and to an OnlineSettingsStore, and refresh reads
 * them back into the widgets. Several buttons exist only under a feature flag, a license category
 * or a license kind, so every later access to them either checks for null or checks the same
 * category first.
 */
package t3.utils.gui.settings;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

import t3.common.license.License;
import t3.common.license.LicenseManager2;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import t3.utils.features.PolicyReader;
import t3.utils.gui.proxy.ControlEventBus;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.settings.OnlineSettingsStore;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TriStateCheckbox;

public class UpdatesTelemetryPage extends PreferenceSection {

	/**
	 * Each button below is created only on some paths: checkUpdatesButton only for
	 * CommercialLicenseUser, notifyUpdatesButton only for NonCommercialLicenseUser, and
	 * quickstartRestoreButton only when the license is not free; otherwise they stay null.
	 */
	Button checkUpdatesButton;
	Button notifyUpdatesButton;
	Button autoDownloadButton;
	Button quickstartButton;
	Button quickstartRestoreButton;

	/**
	 * The telemetry and check-for-updates values are read from this store and written back to it,
	 * alongside AppProperties.
	 */
	private OnlineSettingsStore onlineSettingsStore = new OnlineSettingsStore();

	/**
	 * Fixed in the constructor, it picks the update checkbox that is built, saved and refreshed.
	 */
	private final LicenseType licenseType;

	/**
	 * Stays null when the ROBO feature flag is enabled, because the checkbox is then never added.
	 */
	private Button whatsNewButton;

	private Button telemetryButton;

	public UpdatesTelemetryPage(Composite composite) {
		super(composite);

		final LicenseManager2 licenseManager = new LicenseManager2();
		final License licence = licenseManager.getCombinedLicense();
		// A license that is neither limited nor free maps to NonCommercialLicenseUser, and every
		// other license maps to CommercialLicenseUser.
		licenseType = !licence.isLimited() && !licence.isFree() ? LicenseType.NonCommercialLicenseUser : LicenseType.CommercialLicenseUser;

	}

	@Override
	protected void createContent(Composite composite)
	{
		// Assigns the inherited content field, which the Session Restore listener later re-packs.
		content = new Composite(composite, SWT.NONE);
		GridLayout updatesGridLayout = GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(SWT.DEFAULT, 10).build();
		content.setLayout(updatesGridLayout);
		content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		{
			addGeneralSection(content);
			addSpacer(content);
			addUpdatesSection(content);
			addSpacer(content);
			addQuickstartSection(content);
		}
	}

	/**
	 * The What's New checkbox and the Learn more link are skipped when ROBO is enabled, while the
	 * telemetry checkbox and its description are always added.
	 */
	private void addGeneralSection(final Composite parent) {

		Composite composite = createSectionComposite(parent);

		if (!FeatureFlags.ROBO.isEnabled()) addWhatsNewCheckbox(composite);

		addTelemetryCheckbox(composite);
		addTelemetryDescription(composite);

		if (!FeatureFlags.ROBO.isEnabled()) addLearnMoreLink(composite);
	}

	private static void addLearnMoreLink(final Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>Learn more</a>");
		link.addSelectionListener(new ProgramLaunchListener());
		link.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
	}

	private static void addTelemetryDescription(final Composite parent) {
		Label telemetryDescription = new Label(parent, SWT.WRAP);
		telemetryDescription.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		telemetryDescription.setText("If you agree to contribute, "
				+ AppInfo.getName()
                + " will securely send completely anonymous telemetry data about the high-level features that are used within the application back to Examplesoft. The telemetry data is invaluable in helping us more deeply understand user needs and to prioritize new features and improvements in subsequent releases.\n\n"  + AppInfo.getName() + " is committed to protecting your privacy. We will never collect your name, address, or any other personal information. It's safe, secure and completely anonymous.\n\nWe welcome and greatly appreciate your contribution in helping make " + AppInfo.getName() + " even better.");
		telemetryDescription.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
	}

	private void addTelemetryCheckbox(final Composite parent) {
		addItem(() -> {
			final String labelText = "Help improve " + AppInfo.getName() + " by contributing anonymous telemetry data";
			telemetryButton = new Button(parent, SWT.CHECK);
			telemetryButton.setText(labelText);
			telemetryButton.setToolTipText("When checked, we'll send completely anonymous telemetry data periodically to help improve " + AppInfo.getName() + ".");
			// Starts from the stored value, which a policy below may override.
			telemetryButton.setSelection(onlineSettingsStore.isSendAnonymousTelemetryData());
			telemetryButton.setLayoutData(LayoutDataBuilder.create().hint(SWT.LEFT, SWT.TOP).span(1, 1).grab(false, false).build());
			// When policy disables telemetry, the box is locked and shows the policy default:
			// isTelemetryDisabledByDefault true gives an unchecked box. onShow then skips saving,
			// because the button is disabled.
			if (PolicyReader.isTelemetryDisabled()) {
				telemetryButton.setEnabled(false);
				telemetryButton.setSelection(!PolicyReader.isTelemetryDisabledByDefault());
				telemetryButton.setText(telemetryButton.getText() + " (Managed by Administrator)");
			}
			// The pair carries the label without the administrator suffix, since labelText is
			// captured before setText appends it.
			return new Pair<>(labelText, telemetryButton);
		});
	}

	private void addWhatsNewCheckbox(final Composite parent) {
		addItem(() -> {
			final String title = "Show What's New page after updating " + AppInfo.getName() + ".";
			whatsNewButton = new Button(parent, SWT.CHECK);
			whatsNewButton.setText(title);
			whatsNewButton.setSelection(AppProperties.getInstance().isShowWhatsNewPageOnUpdate());
			whatsNewButton.setLayoutData(LayoutDataBuilder.create().build());
			return new Pair<>(title, whatsNewButton);
		});
	}

	@NotNull
	private static Composite createSectionComposite(final Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = GridLayoutBuilder.withPlatformSpacing().spacing(SWT.DEFAULT, 10).marginSize(5, 5).margins(0, 0, 0, 10).build();
		composite.setLayout(gridLayout);
		composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		return composite;
	}

	private void addUpdatesSection(final Composite parent) {

		final Composite wrapper = createSectionComposite(parent);

		{
			final Composite titleSection = new Composite(wrapper, SWT.NONE);
			titleSection.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
			titleSection.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			addItem(() -> {
				final Label title = new Label(titleSection, SWT.NONE);
				title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
				final String titleText = "Updates";
				title.setText(titleText);
				return new Pair<>(titleText, title);
			});

			final Composite content = new Composite(wrapper, SWT.NONE);
			content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
			content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

			// Only one of the two update checkboxes is ever created, so code that reads one of
			// them must test licenseType first.
			switch (licenseType) {
				case CommercialLicenseUser:
					addItem(() -> {
						String text = "Check for new updates";
						checkUpdatesButton = new Button(content, SWT.CHECK);
						checkUpdatesButton.setToolTipText("When checked, we'll check for new releases of this tool periodically.");
						checkUpdatesButton.setSelection(onlineSettingsStore.isCheckForUpdates());
						checkUpdatesButton.addSelectionListener(new CheckboxEnableListener(this));
						checkUpdatesButton.setLayoutData(LayoutDataBuilder.create().build());
						// The checks run in order and the first match wins: limited edition, then
						// an explicit TRUE for manual updates disabled, then any non-null
						// automatic-updates policy. For example, getAutomaticUpdatesDisabled
						// returning false leaves the box checked but locked.
						if (AppInfo.getEdition().isLimitedEdition()) {
							checkUpdatesButton.setEnabled(false);
							checkUpdatesButton.setSelection(false);
							text += " (not available in this edition)";
						} else if (Boolean.TRUE.equals(PolicyReader.getManualUpdatesDisabled())) {
							checkUpdatesButton.setEnabled(false);
							checkUpdatesButton.setSelection(false);
							text += " (Managed by Administrator)";
						} else if (PolicyReader.getAutomaticUpdatesDisabled() != null) {
							checkUpdatesButton.setEnabled(false);
							checkUpdatesButton.setSelection(!PolicyReader.getAutomaticUpdatesDisabled());
							text += " (Managed by Administrator)";
						}
						// The text is set only after the suffix is chosen, so both the label and
						// the returned pair include it.
						checkUpdatesButton.setText(text);
						return new Pair<>(text, checkUpdatesButton);
					});

					break;
				case NonCommercialLicenseUser:
					addItem(() -> {
						String text = "Notify me about new updates";
						notifyUpdatesButton = new Button(content, SWT.CHECK);
						notifyUpdatesButton.setText(text);
						notifyUpdatesButton.setToolTipText("When checked, we'll let you know about new releases of this tool.");
						notifyUpdatesButton.setSelection(AppProperties.getInstance().isCheckForUpdates());
						notifyUpdatesButton.addSelectionListener(new CheckboxEnablerListener(this));
						notifyUpdatesButton.setLayoutData(LayoutDataBuilder.create().build());
						return new Pair<>(text, notifyUpdatesButton);
					});
					break;
			}

			addItem(() -> {
				String text = "Automatically download updates in the background";
				autoDownloadButton = new Button(content, SWT.CHECK);
				autoDownloadButton.setText(text);
				autoDownloadButton.setToolTipText("When checked, new updates will be automatically downloaded in the background.");
				// Short-circuit evaluation keeps this from touching the null button of the other
				// license category. It also reads a button made by an earlier item, so this item
				// must be built after the update checkbox.
				autoDownloadButton.setEnabled(this.licenseType.equals(LicenseType.NonCommercialLicenseUser) && notifyUpdatesButton.getSelection() ||
						this.licenseType.equals(LicenseType.CommercialLicenseUser) && checkUpdatesButton.getSelection());
				autoDownloadButton.setSelection(AppProperties.getInstance().isDisableBackgroundUpdater());
				autoDownloadButton.setLayoutData(LayoutDataBuilder.create().build());
				// The limited edition overrides the enablement computed above and forces the box
				// off.
				if (AppInfo.getEdition().isLimitedEdition()) {
					autoDownloadButton.setEnabled(false);
					autoDownloadButton.setSelection(false);
					autoDownloadButton.setText(autoDownloadButton.getText() + " (not available in this edition)");
				}
				return new Pair<>(text, autoDownloadButton);
			});
		}
	}

	private void addQuickstartSection(final Composite parent) {
		{
			final Composite wrapper = new Composite(parent, SWT.NONE);
			wrapper.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(SWT.DEFAULT, 10).marginSize(5, 5).build());
			wrapper.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

			{
				final Composite titleSection = new Composite(wrapper, SWT.NONE);
				titleSection.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5,5).build());
				titleSection.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
				addItem(() -> {
					final Label title = new Label(titleSection, SWT.NONE);
					title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
					final String titleText = "Quickstart";
					title.setText(titleText);
					return new Pair<>(titleText, title);
				});
			}
			{
				final Composite content = new Composite(wrapper, SWT.NONE);
			    content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
			    content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
				addItem(() -> {
					final String text = "Enable Quickstart page";
					quickstartButton = new Button(content, SWT.CHECK);
					quickstartButton.setText(text);
					boolean isEnabled = AppProperties.getInstance().isWelcomePageEnabled();
					quickstartButton.setSelection(isEnabled);
					quickstartButton.addSelectionListener(new QuickstartRestoreEnablingListener(this));
					quickstartButton.setLayoutData(LayoutDataBuilder.create().build());
					return new Pair<>(text, quickstartButton);
				});
				// A null stored value counts as enabled here, and only an explicit FALSE disables
				// the restore option.
				boolean isSessionRestoreEnabled = !Boolean.FALSE.equals(AppProperties.getInstance().getSaveApplicationState());
				// The restore checkbox is skipped for free licenses, which leaves
				// quickstartRestoreButton null; onShow and refresh test for that.
				if(!AppInfo.getLicense().isFree()) {
					addItem(() -> {
						quickstartRestoreButton = new Button(content, SWT.CHECK | SWT.WRAP);
						String text = quickstartLabel(!isSessionRestoreEnabled);
						quickstartRestoreButton.setText(text);
						quickstartRestoreButton.setSelection(AppProperties.getInstance().isQuickstartOnStartupEnabled());
						// Enabled only while the Quickstart box is checked and Session Restore is
						// on; this reads quickstartButton, so the Quickstart item must be built
						// first.
						quickstartRestoreButton.setEnabled(quickstartButton.getSelection() && isSessionRestoreEnabled);
						quickstartRestoreButton.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
						// Follows the Session Restore setting while the preferences are open
						ControlEventBus.getInstance().addListener(quickstartRestoreButton, "onSessionRestoreEnabled", value -> {
							TriStateCheckbox toggleText = (TriStateCheckbox) value;
							if (toggleText != null) {
								boolean toggle = toggleText.getState().toBoolean();
								quickstartRestoreButton.setEnabled(toggle);
								String label = quickstartLabel(!toggle);
								quickstartRestoreButton.setText(label);
								// this.content is the page's outer composite, not the local
								// content composite; packing it re-lays out the page after the
								// label changes length.
								this.content.pack();
							}
						});
						return new Pair<>(text, quickstartRestoreButton);
					});
				}
			}
		}
	}

	/**
	 * b adds the note. On Linux the base text has no trailing newline and the note starts on a new
	 * line. Elsewhere the base always ends with a newline, so with b false the label ends in a
	 * bare line break, and with b true the note follows on the second line.
	 */
	private String quickstartLabel(boolean b) {
		String text = "Always show Quickstart page on startup when using Session Restore" + (Platform2.isLinux() ? "" : "\n");

		if (b) {
			text += (Platform2.isLinux() ? "\n" : "") + "(only with Session Restore enabled)";
		}
		return text;
	}

	@Override
	public void onShow() {
		// The Quickstart settings are saved first, and that save may refresh the main window's tab
		// area and view.
		saveQuickstartSetting();

		if(whatsNewButton != null)
			AppProperties.getInstance().setShowWhatsNewPageOnUpdate(whatsNewButton.getSelection());

		// A disabled box means policy manages telemetry, so its forced state is never written.
		if(telemetryButton.getEnabled())
			saveTelemetrySetting();

		switch (licenseType) {
			case CommercialLicenseUser:
				// A box locked by edition or policy keeps whatever value was stored before.
				if(checkUpdatesButton.getEnabled()){
					AppProperties.getInstance().setCheckForUpdates(checkUpdatesButton.getSelection());
					onlineSettingsStore.setCheckForUpdates(checkUpdatesButton.getSelection());
					AppProperties.getInstance().setCheckForUpdates(checkUpdatesButton.getSelection());
				}
				break;
			case NonCommercialLicenseUser:
				AppProperties.getInstance().setCheckForUpdates(notifyUpdatesButton.getSelection());
				AppProperties.getInstance().setCheckForUpdates(notifyUpdatesButton.getSelection());
				onlineSettingsStore.setCheckForUpdates(notifyUpdatesButton.getSelection());
		}		
		// Saved for every license category, regardless of whether the box is enabled.
		AppProperties.getInstance().setDisableBackgroundUpdater(autoDownloadButton.getSelection());
	}

	private void saveTelemetrySetting() {
		// The stored value must be read before the two setters below overwrite it. Otherwise the
		// comparison could never detect a change.
		boolean initialTelemetrySetting = onlineSettingsStore.isSendAnonymousTelemetryData();
		boolean newTelemetrySetting = telemetryButton.getSelection();

		// An event is sent only on a real transition: false to true sends enabled, true to false
		// sends disabled, and an unchanged value sends nothing.
		if(initialTelemetrySetting == false && newTelemetrySetting)
			TelemetryLogger.INSTANCE.sendTelemetryEnabled();
		else if(initialTelemetrySetting == true && newTelemetrySetting == false)
			TelemetryLogger.INSTANCE.sendTelemetryDisabled();

		AppProperties.getInstance().setSendAnonymousTelemetryData(newTelemetrySetting);
		onlineSettingsStore.setSendAnonymousTelemetryData(newTelemetrySetting);
	}

	private void saveQuickstartSetting() {
		// The previous flag is captured before the write so the tab area is updated only when the
		// value actually changes.
		boolean wasQuickStartPageEnabled = AppProperties.getInstance().isWelcomePageEnabled();
		AppProperties.getInstance().setWelcomePageEnabled(quickstartButton.getSelection());
		if(quickstartRestoreButton != null) {
			AppProperties.getInstance().setQuickstartOnStartupEnabled(quickstartRestoreButton.getSelection());
		}
		boolean isQuickstartPageEnabled = AppProperties.getInstance().isWelcomePageEnabled();
		AppWindow appWindow = AppWindow.getInstance();
		// With no main window, the settings are still persisted, but no UI is updated.
		if (appWindow == null) {
			return;
		}
		if (wasQuickStartPageEnabled != isQuickstartPageEnabled) {
			appWindow.getTabArea().updateControls(true, false);
		}

		// The shell and its view are both checked for null before the view is refreshed.
		if (AppWindow.getShell() != null && appWindow.getViewFor(AppWindow.getShell()) != null) {
			appWindow.getViewFor(AppWindow.getShell()).refresh();
		}
	}

	@Override
	protected void refresh() {
		if (whatsNewButton != null) {
			whatsNewButton.setSelection(AppProperties.getInstance().isShowWhatsNewPageOnUpdate());
		}
		
		// Unlike in onShow, the stored telemetry value is applied here even when a policy has
		// locked the box.
		telemetryButton.setSelection(onlineSettingsStore.isSendAnonymousTelemetryData());
		if (checkUpdatesButton != null) {
			checkUpdatesButton.setSelection(onlineSettingsStore.isCheckForUpdates());
		}
		autoDownloadButton.setSelection(AppProperties.getInstance().isDisableBackgroundUpdater());
		// The same short-circuit as in createContent keeps the other category's null button from
		// being read.
		autoDownloadButton.setEnabled(this.licenseType.equals(LicenseType.NonCommercialLicenseUser) && notifyUpdatesButton.getSelection() ||
				this.licenseType.equals(LicenseType.CommercialLicenseUser) && checkUpdatesButton.getSelection());
		
		quickstartButton.setSelection(AppProperties.getInstance().isWelcomePageEnabled());
		// Here only an explicit TRUE counts as enabled, whereas createContent also treats null as
		// enabled.
		boolean isSessionRestoreEnabled = Boolean.TRUE.equals(AppProperties.getInstance().getSaveApplicationState());

		if (quickstartRestoreButton != null) {
			quickstartRestoreButton.setSelection(AppProperties.getInstance().isQuickstartOnStartupEnabled());
			quickstartRestoreButton.setEnabled(quickstartButton.getSelection() && isSessionRestoreEnabled);
		}
	}

	@Override
	public void resetToDefaults()
	{
		// Reloads the widgets from the stored settings; no separate default values are applied.
		refresh();
	}
}
