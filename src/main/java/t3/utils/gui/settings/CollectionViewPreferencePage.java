/*
 * Builds a scrollable settings page for collection views, the connection tree, the editor font and
 * tab width, the global toolbar icons and the result-view paging sizes. Values are stored through
 * AppProperties, EditorTextSettings, FontManager and GlobalToolBarManager. createContent builds
 * every section into one scrolled composite, then calls refresh. refresh loads stored values into
 * the widgets and, through updateFeatureVisibility, hides options that restricted mode does not
 * offer. onShow checks the three numeric fields through getHelpInfo and only then writes all
 * values back, while onHide applies the toolbar icon and label choices.
 */
package t3.utils.gui.settings;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.GlobalToolBarManager;
import app.eldanex.gui.IconSize;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.docsview.KeyOrder;
import app.utils.gui.EnumCombo;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.NotificationAction;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.theming.ThemeMode;
import app.utils.settings.AppProperties;
import app.utils.settings.AppTab;
import app.utils.settings.LocaleOption;
import t3.utils.settings.EditorTextSettings;
import t3.utils.ad.enums.Experiment;
import t3.utils.verify.PositiveIntVerifier;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Preference page for collection views, the editor and the global toolbar.
 */
public class CollectionViewPreferencePage extends PreferenceSection {
	/**
	 * Inner composite that holds every section; the scrolled composite takes its scroll range from
	 * this composite's computed size.
	 */
	private Composite scrollContent;

	private Combo defaultViewCombo;
	private Combo timeZoneCombo;
	private Combo dateFormatCombo;
	/**
	 * Offers only Natural and Alphabetical; onShow stores the choice as a boolean and refresh maps
	 * that boolean back.
	 */
	private EnumCombo <KeyOrder> keyOrderCombo;
	private Text unusedText;
	private Text maxColumnsText;
	private Text initialPageSizeText;
	private Text childNodesText;
	/**
	 * needsRestart compares this combo's selection with the stored theme.
	 */
	private EnumCombo <ThemeMode> themeCombo;
	/**
	 * Working copy of the editor font: the first FontData of the current editor font. onShow
	 * stores it, and refresh replaces it from FontManager.
	 */
	FontData editorFont;

	private Spinner tabWidthSpinner;
	private Button alwaysShowDbTabs;
	private Button autoCompleteBrackets;
	private Button showEmbeddedFields;
	private Button openVqbInNewTab;
	private Button allowMultipleTabs;
	private Button showStoredFunctions;
	private Button showUsers;
	private Button showRoles;
	private Button trackActiveTab;
	private Button showLabels;
	private Button largeIcons;
	private Button smallIcons;
	private Button noIcons;
	private Button autoExpandFirstDoc;
	/**
	 * Shows the font description built by updateFontButtonText from editorFont.
	 */
	Button fontButton;

	private Composite defaultViewComposite;
	private Composite unusedComposite;
	/**
	 * Name and control pairs for the options that restricted mode hides. updateFeatureVisibility
	 * passes each pair to removeItem, or hands it back to addItem, so these items are put here
	 * directly rather than registered only through addItem.
	 */
	private List labelPairs = new ArrayList();

	public CollectionViewPreferencePage(Composite contentContainer) {
		super(contentContainer);
	}

//--------------------------------------------------------------------------
//  This is where we define the main preferences controls

	@Override
	protected void createContent(Composite contentContainer) {
		// Scrolls only vertically; the width follows the page because horizontal expansion is
		// switched on once the content is set.
		content = new ScrolledComposite(contentContainer, SWT.V_SCROLL);
		content.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

		scrollContent = new Composite(content, SWT.NONE);
		// Vertical spacing of 10 separates the sections, and the 25 pixel margin indents the whole
		// page.
		scrollContent.setLayout(GridLayoutBuilder.fillDefaults().marginSize(25, 0).spacing(-1, 10).build());
		content.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		createCollectionSection(scrollContent);
		addSpacer(scrollContent);
		createConnectionsSection(scrollContent);
		addSpacer(scrollContent);
		createEditorSection(scrollContent);
		// With the ROBO flag on, the toolbar section and its widgets are never built, so those
		// fields stay null; onHide and refreshIcons check the same flag before touching them.
		if (!FeatureFlags.ROBO.isEnabled()) {
			addSpacer(scrollContent);
			createGlobalToolbarSection(scrollContent);
		}
		addSpacer(scrollContent);
		createTableTreeSection(scrollContent);

		((ScrolledComposite) content).setContent(scrollContent);
		((ScrolledComposite) content).setExpandHorizontal(true);
		((ScrolledComposite) content).setExpandVertical(true);
		((ScrolledComposite) content).setMinSize(scrollContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// refresh runs last because it needs every widget to exist and changes the layout through
		// updateFeatureVisibility.
		refresh();
	}

//--------------------------------------------------------------------------

	private void createCollectionSection(Composite contentContainer) {
		final Composite collectionContainer = new Composite(contentContainer, SWT.NONE);
		collectionContainer.setLayout(GridLayoutBuilder.fillDefaults().spacing(-1, 5).build());
		collectionContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		// Theme Color
		Composite themeContainer = new Composite(collectionContainer, SWT.NONE);
		// Three columns hold the label, the theme combo and the restart notice added below.
		themeContainer.setLayout(GridLayoutBuilder.fillDefaults().columns(3).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		themeContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			String name = "Theme:";
			Label label = new Label(themeContainer, SWT.NONE);
			label.setText(name);
			return new Pair(name, label);
		});
		themeCombo = new EnumCombo<ThemeMode>(themeContainer, new ArrayList<>(Arrays.asList(ThemeMode.values())),
			AppProperties.getInstance().getTheme(), ThemeMode::getName);
		themeCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		// A theme change is what needsRestart reports, so the notice sits on the same row as the
		// combo.
		addRestartNotice(themeContainer);

		// Kept in a field so that updateFeatureVisibility can exclude the whole row in restricted
		// mode.
		defaultViewComposite = new Composite(collectionContainer, SWT.NONE);
		defaultViewComposite.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		defaultViewComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		String defaultViewLabel = "Default view when opening a collection:";
		Label label = new Label(defaultViewComposite, SWT.NONE);
		label.setText(defaultViewLabel);
		// Stored in labelPairs instead of going through addItem, so the label can be removed and
		// re-added as restricted mode changes.
		labelPairs.add(new Pair(defaultViewLabel, label));

		// Left empty here; updateFeatureVisibility fills it on each refresh with only the tabs
		// whose feature is available.
		defaultViewCombo = (Combo) WidgetFactory2.comboFactory.createWidget(defaultViewComposite);
		defaultViewCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

		final Composite timeZoneContainer = new Composite(collectionContainer, SWT.NONE);
		timeZoneContainer.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		timeZoneContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			String name = "Local time zone to display date values in:";
			Label timezoneLabel = new Label(timeZoneContainer, SWT.NONE);
			timezoneLabel.setText(name);
			return new Pair(name, timezoneLabel);
		});
		timeZoneCombo = (Combo) WidgetFactory2.comboFactory.createWidget(timeZoneContainer);
		timeZoneCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

		// Items follow TIME_ZONES order, so a combo index equals an array index; refresh relies on
		// this when it matches the stored zone.
		for (String tz : TIME_ZONES) {
			timeZoneCombo.add(tz);
		}
		// Index 0, "Local Time Zone", stays selected until refresh finds the stored zone.
		timeZoneCombo.select(0);

		final Composite dateFormatContainer = new Composite(collectionContainer, SWT.NONE);
		dateFormatContainer.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		dateFormatContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		addItem(() -> {
			String name = "Format to display date value in:";
			Label timezoneLabel = new Label(dateFormatContainer, SWT.NONE);
			timezoneLabel.setText(name);
			return new Pair(name, timezoneLabel);
		});
		dateFormatCombo = (Combo) WidgetFactory2.comboFactory.createWidget(dateFormatContainer);
		dateFormatCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

		// Order matters: onShow maps index 0 to ISO and any other index to the current locale, and
		// refresh selects index 1 only for CURRENT_LOCALE.
		dateFormatCombo.add("ISO Date Format");
		dateFormatCombo.add("Default Locale");

		Composite tabsContainer = new Composite(collectionContainer, SWT.NONE);
		// Two columns, so the checkboxes flow two per row with 30 pixels between them.
		tabsContainer.setLayout(GridLayoutBuilder.fillDefaults().columns(2).spacing(30, 10).marginSize(5, 5).margins(0, 0, 0, 10).build());
		tabsContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		addItem(() -> {
			alwaysShowDbTabs = new Button(tabsContainer, SWT.CHECK);
			String text = "Always show database in tabs";
			alwaysShowDbTabs.setText(text);
			alwaysShowDbTabs.setLayoutData(LayoutDataBuilder.swtDefaults().create());
			return new Pair(text, alwaysShowDbTabs);
		});

		addItem(() -> {
			autoCompleteBrackets = new Button(tabsContainer, SWT.CHECK);
			String text = "Auto-complete bracket pairs";
			autoCompleteBrackets.setText(text);
			autoCompleteBrackets.setLayoutData(LayoutDataBuilder.swtDefaults().create());
			return new Pair(text, autoCompleteBrackets);
		});

		String displayEmbeddedFields = "Show all embedded fields in table view";
		showEmbeddedFields = new Button(tabsContainer, SWT.CHECK);
		showEmbeddedFields.setText(displayEmbeddedFields);
		showEmbeddedFields.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		// The listener receives the page and this container; the box's visibility and enabled
		// state are managed in updateFeatureVisibility.
		showEmbeddedFields.addSelectionListener(new ExpandEmbeddedFieldsListener(this, tabsContainer));
		labelPairs.add(new Pair(displayEmbeddedFields, showEmbeddedFields));

		String vqbInNewTab = "Open Visual query builder in new Collection Tab";
		openVqbInNewTab = new Button(tabsContainer, SWT.CHECK);
		openVqbInNewTab.setText(vqbInNewTab);
		openVqbInNewTab.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		labelPairs.add(new Pair(vqbInNewTab, openVqbInNewTab));

		addItem(() -> {
			allowMultipleTabs = new Button(tabsContainer, SWT.CHECK);
			String text = "Allow multiple tabs per collection";
			allowMultipleTabs.setText(text);
			return new Pair(text, allowMultipleTabs);
		});
	}

	// Shows or hides the options that are not available in restricted mode and fills the default view combo
	public void updateFeatureVisibility() {
		// Restricted mode both excludes these rows from GridLayout and hides them. With exclude
		// alone the control would still show, and with setVisible alone GridLayout would keep its
		// empty space. The casts assume each control's layout data is a GridData.
		boolean hideDefaultViewCombo = AppInfo.isRestricted();

		((GridData) defaultViewComposite.getLayoutData()).exclude = hideDefaultViewCombo;
		defaultViewComposite.setVisible(!hideDefaultViewCombo);

		((GridData) showEmbeddedFields.getLayoutData()).exclude = hideDefaultViewCombo;
		showEmbeddedFields.setVisible(!hideDefaultViewCombo);

		// Enabling depends on a different feature than visibility, so the box can be visible but
		// greyed out.
		showEmbeddedFields.setEnabled(AppInfo.hasFeature(AppFeature.SESSION_RESTORE));

		((GridData) openVqbInNewTab.getLayoutData()).exclude = hideDefaultViewCombo;
		openVqbInNewTab.setVisible(!hideDefaultViewCombo);

		// In restricted mode the combo is not refilled and these checkboxes keep their current
		// selection; onShow also skips these three values then.
		if (hideDefaultViewCombo) {
			for (Object label : labelPairs) {
				removeItem(() -> (Pair) label);
			}
			content.layout(true, true);
			return;
		}

		// indexIteration counts only the items actually added, so it matches combo indices.
		// Example: with tabs X, Y, Z, Y's feature missing and Z the stored default, X gets index
		// 0, Z gets index 1, and defaultEnumIndex becomes 1.
		int indexIteration = 0;
		int defaultEnumIndex = -1;
		// Cleared first because this runs on every refresh, and the items would otherwise pile up.
		defaultViewCombo.removeAll();
		for (AppTab appTab : AppTab.values()) {
			if (!AppInfo.hasFeature(appTab.getAppFeature())) {
				continue;
			}
			defaultViewCombo.add(appTab.toString());
			if (appTab == AppProperties.getInstance().getDefaultCollectionViewType()) {
				defaultEnumIndex = indexIteration;
			}
			indexIteration += 1;

		}

		// A single choice is selected and locked. Otherwise a stored default that is not offered
		// leaves defaultEnumIndex at -1, which SWT's Combo.select ignores, so no item is selected.
		if (defaultViewCombo.getItemCount() == 1) {
			defaultViewCombo.select(0);
			defaultViewCombo.setEnabled(false);
		} else {
			defaultViewCombo.select(defaultEnumIndex);
		}

		// Relayout so the combo width fits the newly added items.
		defaultViewComposite.layout(true, true);

		// The checkboxes are loaded from storage only when they are visible.
		showEmbeddedFields.setSelection(AppProperties.getInstance().isExpandEmbeddedFieldsTableView());
		openVqbInNewTab.setSelection(AppProperties.getInstance().isAutoOpenVqb());

		// Hands back every pair that was removed while restricted.
		for (Object label : labelPairs) {
			addItem(() -> (Pair) label);
		}

		// A deep layout from the scrolled content down, so rows that were excluded or restored
		// change the page height.
		content.layout(true, true);
	}

	private void createConnectionsSection(Composite contentContainer) {
		final Composite connectionsPanel = new Composite(contentContainer, SWT.NONE);
		connectionsPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(-1, 5).build());
		connectionsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		Composite labelPanel = new Composite(connectionsPanel, SWT.NONE);
		labelPanel.setLayout(GridLayoutBuilder.fillDefaults().marginSize(5, 5).build());
		labelPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		// Bold section header for the connection tree options.
		addItem(() -> {
			String labelName = "Open connections pane";
			Label connLabel = new Label(labelPanel, SWT.NONE);
			connLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			connLabel.setText(labelName);
			return new Pair(labelName, connLabel);
		});

		Composite checksPanel = new Composite(connectionsPanel, SWT.NONE);
		checksPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(1).spacing(-1, 10).marginSize(5, 5).margins(0, 0, 0, 10).build());
		checksPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		addItem(() -> {
			showStoredFunctions = new Button(checksPanel, SWT.CHECK);
			String text = "Show stored functions in the \"Open Connections\" tree";
			showStoredFunctions.setText(text);
			showStoredFunctions.setLayoutData(LayoutDataBuilder.swtDefaults().create());
			return new Pair(text, showStoredFunctions);
		});

		// showUsers and showRoles are built only when the GlobalToolbar experiment group is "A".
		// In any other group they stay null, which is why onShow and refresh check them. The group
		// is read only while the page is built.
		String mode = AppProperties.getInstance().getToolbarGroup(Experiment.GlobalToolbar);
		if (mode.equals("A")) {
			addItem(() -> {
				showUsers = new Button(checksPanel, SWT.CHECK);
				String text = "Show users in the \"Open Connections\" tree";
				showUsers.setText(text);
				return new Pair(text, showUsers);
			});

			addItem(() -> {
				showRoles = new Button(checksPanel, SWT.CHECK);
				String text = "Show roles in the \"Open Connections\" tree";
				showRoles.setText(text);
				return new Pair(text, showRoles);
			});
		}

		addItem(() -> {
			trackActiveTab = new Button(checksPanel, SWT.CHECK);
			String text = "Track active tab path in connection tree";
			trackActiveTab.setText(text);
			trackActiveTab.setLayoutData(LayoutDataBuilder.swtDefaults().create());
			return new Pair(text, trackActiveTab);
		});
	}

	private void createEditorSection(Composite contentContainer) {
		final Composite editorGroup = new Composite(contentContainer, SWT.NONE);
		// Two equal-width columns place the font panel beside the tab-width panel, and the header
		// panel spans both.
		editorGroup.setLayout(GridLayoutBuilder.fillDefaults().spacing(88, 0).margins(0, 0, 0, 10).columns(2).equalWidthColumns(true).build());
		editorGroup.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		Composite labelPanel = new Composite(editorGroup, SWT.NONE);
		labelPanel.setLayout(GridLayoutBuilder.fillDefaults().marginSize(5, 5).build());
		labelPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		addItem(() -> {
			String labelName = "Editor";
			Label editorLabel = new Label(labelPanel, SWT.NONE);
			editorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			editorLabel.setText(labelName);

			return new Pair(labelName, editorLabel);
		});

		Composite fontPanel = new Composite(editorGroup, SWT.NONE);
		fontPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, -1).marginSize(5, 5).columns(3).build());
		fontPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			Label fontLabel = new Label(fontPanel, SWT.NONE);
			String text = "Font:";
			fontLabel.setText(text);
			return new Pair(text, fontLabel);
		});

		fontButton = new Button(fontPanel, SWT.PUSH);
		// The width hint is 130 pixels on Windows and 170 elsewhere.
		fontButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint((Platform2.isWindows() ? 130 : 170), -1)
			.grab(true, false).create());
		// Takes the first FontData of the editor font on the current display; the button text and
		// onShow both work from this copy.
		editorFont = FontManager.getFontForDisplay(FontKeys.EDITOR_FONT, fontPanel.getShell().getDisplay()).getFontData()[0];
		updateFontButtonText(editorFont, fontButton);
		// Both font listeners receive this page. onShow stores editorFont, so a font change is
		// saved only if it ends up in that field.
		fontButton.addSelectionListener(new FontPickerListener(this, fontPanel));

		Button resetFontToDefault = new Button(fontPanel, SWT.PUSH);
		resetFontToDefault.setText("Reset to default");
		resetFontToDefault.addSelectionListener(new FontChooserListener(this));

		Composite widthPanel = new Composite(editorGroup, SWT.NONE);
		widthPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, -1).marginSize(5, 5).columns(2).build());
		widthPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).create());

		addItem(() -> {
			Label widthLabel = new Label(widthPanel, SWT.NONE);
			String text = "Tab width:";
			widthLabel.setText(text);
			return new Pair(text, widthLabel);
		});

		tabWidthSpinner = new Spinner(widthPanel, SWT.BORDER);
		tabWidthSpinner.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).hint(20, -1).create());
		// The range is 1 to 100 in steps of 1. refresh overwrites the starting 1 with the width
		// stored in EditorTextSettings.
		tabWidthSpinner.setMinimum(1);
		tabWidthSpinner.setMaximum(100);
		tabWidthSpinner.setSelection(1);
		tabWidthSpinner.setIncrement(1);
	}

	private void createGlobalToolbarSection(Composite contentContainer) {
		final Composite iconsGroup = new Composite(contentContainer, SWT.NONE);
		iconsGroup.setLayout(GridLayoutBuilder.fillDefaults().build());
		iconsGroup.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		Composite labelPanel = new Composite(iconsGroup, SWT.NONE);
		labelPanel.setLayout(GridLayoutBuilder.fillDefaults().marginSize(5, 5).build());
		labelPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			String labelName = "Global toolbar and connection managers";
			Label iconsLabel = new Label(labelPanel, SWT.NONE);
			iconsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			iconsLabel.setText(labelName);
			return new Pair(labelName, iconsLabel);
		});

		Composite optionsPanel = new Composite(iconsGroup, SWT.NONE);
		// Three columns put the three radios on one row, and the labels checkbox wraps to the
		// next.
		optionsPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(10, 10).marginSize(5, 5).columns(3).build());
		optionsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			// Each radio starts from GlobalToolBarManager's current icon size. SWT radio buttons
			// in the same parent form one group, so choosing one clears the others.
			largeIcons = new Button(optionsPanel, SWT.RADIO);
			String text = "Show large icons";
			largeIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.LARGE_ICONS));
			largeIcons.setText(text);
			return new Pair(text, largeIcons);
		});

		addItem(() -> {
			smallIcons = new Button(optionsPanel, SWT.RADIO);
			String text = "Show small icons";
			smallIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.SMALL_ICONS));
			smallIcons.setText(text);
			return new Pair(text, smallIcons);
		});

		addItem(() -> {
			noIcons = new Button(optionsPanel, SWT.RADIO);
			String text = "Don't show icons";
			noIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.NO_ICONS));
			// Only no-icons and show-labels get this listener, because these two controls
			// constrain each other in updateLabelsState.
			noIcons.addSelectionListener(new OwnerSelectionListener(this));
			noIcons.setText(text);
			return new Pair(text, noIcons);
		});

		addItem(() -> {
			showLabels = new Button(optionsPanel, SWT.CHECK);
			String text = "Show labels";
			showLabels.addSelectionListener(new OwnerSelectionListener(this));
			showLabels.setSelection(GlobalToolBarManager.isShowLabels());
			showLabels.setText(text);
			// updateLabelsState reads noIcons, so this item has to come after the no-icons one.
			updateLabelsState();
			return new Pair(text, showLabels);
		});
	}

	// Icons and labels cannot both be hidden
	final void updateLabelsState() {
		// Example: choosing no icons disables the labels box and forces it checked, and noIcons
		// stays enabled because labels are checked. With large icons and labels unchecked, noIcons
		// is disabled, so icons and labels cannot both be switched off.
		showLabels.setEnabled(!noIcons.getSelection());
		if (noIcons.getSelection()) {
			showLabels.setSelection(true);
		}
		// Runs after the forced check, so choosing no icons never disables its own radio.
		noIcons.setEnabled(showLabels.getSelection());
	}

	private void createTableTreeSection(Composite contentComposite) {
		final Composite generalPanel = new Composite(contentComposite, SWT.NONE);
		generalPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(-1, 5).build());
		generalPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addResultViewsHeader(generalPanel);

		Composite keyOrderPanel = new Composite(generalPanel, SWT.NONE);
		keyOrderPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		keyOrderPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			String title = "Default key order (Tree and Table views):";
			Label keyOrderLabel = new Label(keyOrderPanel, SWT.NONE);
			keyOrderLabel.setText(title);

			return new Pair(title, keyOrderLabel);
		});

		// Starts from KeyOrder.getGlobal(); refresh later selects from the stored alphabetical
		// flag instead.
		keyOrderCombo = new EnumCombo<>(keyOrderPanel, Arrays.asList(KeyOrder.Natural, KeyOrder.Alphabetical),
			KeyOrder.getGlobal(), Enum::toString);
		keyOrderCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).create());

		keyOrderCombo.addChangeListener(sortOption -> {
			// Programmatic selects, such as the one in refresh, return here, so the notice appears
			// only when the user changes the order.
			if (!keyOrderCombo.isUserSelection()) {
				return;
			}
			// The notice only informs; the new order is stored only when onShow runs.
			MessageDialogs.showRememberedMessage(contentComposite.getShell(),
				"Default key order",
				"This changes how Table and Tree views behave by default.\n" +
				"Views which are manually set will not be affected by this change.\n\n" +
				"To apply the default order to a specific view:\n" +
				"1. Open it\n" +
				"2. Click the cog wheel and select 'Show keys in default order'",
				2,
				"PropertiesDialog_sort_keys_alphabetically_by_default",
				new String[] {IDialogConstants.OK_LABEL},
				IDialogConstants.OK_ID,
				-1);
		});

		Composite anotherPanel = new Composite(generalPanel, SWT.NONE);
		anotherPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		anotherPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

		addItem(() -> {
			String name = "Max number of columns displayed at once (Table view):";
			Label maxColumnsLabel = new Label(anotherPanel, SWT.NONE);
			maxColumnsLabel.setText(name);

			return new Pair(name, maxColumnsLabel);
		});

		maxColumnsText = (Text) WidgetFactory2.textFactory.createWidget(anotherPanel);
		maxColumnsText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).create());
		// The verifier filters typed input for this field and the page-size field. The child-node
		// field gets none and is checked only by isChildNodesValid.
		maxColumnsText.addVerifyListener(new PositiveIntVerifier());

		Composite pageSize = new Composite(generalPanel, SWT.NONE);
		pageSize.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		pageSize.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		addItem(() -> {
			String name = "Initial page size when showing result documents (Table, Tree and JSON views):";
			Label initialPageSizeLabel = new Label(pageSize, SWT.NONE);
			initialPageSizeLabel.setText(name);

			return new Pair(name, initialPageSizeLabel);
		});

		initialPageSizeText = (Text) WidgetFactory2.textFactory.createWidget(pageSize);
		initialPageSizeText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).create());
		initialPageSizeText.addVerifyListener(new PositiveIntVerifier());

		Composite childNodesPanel = new Composite(generalPanel, SWT.NONE);
		childNodesPanel.setLayout(GridLayoutBuilder.fillDefaults().columns(2).equalWidthColumns(false).spacing(5, -1).marginSize(5, 5).build());
		childNodesPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		addItem(() -> {
			String name = "Initial number of child nodes to load when expanding a node (Tree view):";
			Label childNodesLabel = new Label(childNodesPanel, SWT.NONE);
			childNodesLabel.setText(name);
			return new Pair(name, childNodesLabel);
		});

		childNodesText = (Text) WidgetFactory2.textFactory.createWidget(childNodesPanel);
		// With no verifier, any text can be typed here; isChildNodesValid rejects bad input before
		// anything is saved.
		childNodesText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).create());

		addItem(() -> {
			String autoExpandFirstDocName = "Auto-expand first document (Tree view)";
			autoExpandFirstDoc = new Button(generalPanel, SWT.CHECK);
			autoExpandFirstDoc.setText(autoExpandFirstDocName);
			// Sits directly in generalPanel, so the 5 pixel indent lines it up with the 5 pixel
			// margins of the panels above.
			autoExpandFirstDoc.setLayoutData(LayoutDataBuilder.swtDefaults().indent(5, 0).create());
			return new Pair(autoExpandFirstDocName, autoExpandFirstDoc);
		});
	}

	private void addResultViewsHeader(Composite generalPanel)
	{
		final Composite labelPanel = new Composite(generalPanel, SWT.NONE);
		labelPanel.setLayout(GridLayoutBuilder.fillDefaults().marginSize(5, 5).build());
		labelPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		addItem(() -> {
			String sectionName = "Table, Tree and JSON views";
			Label tableLabel = new Label(labelPanel, SWT.NONE);
			tableLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			tableLabel.setText(sectionName);

			return new Pair(sectionName, tableLabel);
		});
	}

	/**
	 * Builds "name (style) - height" and caps it at 23 characters. Example: "Monospace (Bold
	 * Italic) - 10" is 28 characters long, so it becomes its first 20 characters plus "...",
	 * giving "Monospace (Bold Ital...".
	 */
	final void updateFontButtonText(FontData fontData, Button buttonText) {
		String fontDescription = "";
		// The style is matched as a whole value, so BOLD | ITALIC needs its own case. Any other
		// combination falls to default, leaves the description empty, and gives "name  - height".
		switch (fontData.getStyle()) {
			case SWT.NORMAL:
				fontDescription = "(Regular)";
				break;
			case SWT.BOLD:
				fontDescription = "(Bold)";
				break;
			case SWT.ITALIC:
				fontDescription = "(Italic)";
				break;
			case SWT.BOLD | SWT.ITALIC:
				fontDescription = "(Bold Italic)";
				break;
			default:
				// unknown
		}

		String fontLabel = fontData.getName() + " " + fontDescription + " - " + fontData.getHeight();

		// A 23-character label is kept. Anything longer is cut to 20 characters plus three dots,
		// which is exactly 23 again.
		if (fontLabel.length() > 23) {
			fontLabel = fontLabel.substring(0, 20) + "...";
		}

		buttonText.setText(fontLabel);
	}

	// --------------------------------------------------------------------------

	private boolean isMaxColumnsValid() {
		// Valid only when parseIntOrNull gives a non-null value above 0; for example 0 or -5 fail
		// and 25 passes.
		final Integer value = SwtUtils.parseIntOrNull(maxColumnsText);
		return (value != null) && (value > 0);
	}

	private NotificationAction maxColumnsError() {
		if (!isMaxColumnsValid()) {
			// nullToEmpty lets a null text read as empty, and the message then says "empty"
			// instead of quoting a value.
			final String value = Strings.nullToEmpty(maxColumnsText.getText()).trim();
			// The notification's action moves focus to the offending field.
			return new NotificationAction("Invalid Collection View Preference",
					"The maximum number of columns to display in a table must be 1 or more. Currently, it is "
							+ (value.isEmpty() ? "empty" : "'" + value + "'"),
					() -> maxColumnsText.setFocus());
		}
		// Null signals that the field is valid.
		return null;
	}

	private void saveMaxColumns() {
		if (isMaxColumnsValid()) {
			// Parsed a second time after the check; the check guarantees a non-null value, so the
			// unboxing cannot fail.
			AppProperties.getInstance().setNumColsDocsView(SwtUtils.parseIntOrNull(maxColumnsText));
		}
	}

	// --------------------------------------------------------------------------

	private boolean isPageSizeValid() {
		// Same rule as the column count: only a parsed value of 1 or more passes.
		final Integer value = SwtUtils.parseIntOrNull(initialPageSizeText);
		return (value != null) && (value > 0);
	}

	private NotificationAction pageSizeError() {
		if (!isPageSizeValid()) {
			final String value = Strings.nullToEmpty(initialPageSizeText.getText()).trim();
			return new NotificationAction("Invalid Collection View Preference",
					"The initial number of documents to load when opening a connection must be 1 or more. Currently, it is "
							+ (value.isEmpty() ? "empty" : "'" + value + "'"),
					() -> initialPageSizeText.setFocus());
		}
		return null;
	}

	private void savePageSize() {
		if (isPageSizeValid()) {
			// Writes only a valid page size; getHelpInfo has already stopped onShow if it was
			// invalid.
			AppProperties.getInstance().setInitNumDocsInDocsView(SwtUtils.parseIntOrNull(initialPageSizeText));
		}
	}

	// --------------------------------------------------------------------------

	private boolean isChildNodesValid() {
		final Integer value = SwtUtils.parseIntOrNull(childNodesText);
		// Accepts 2 or more, and also exactly -1. For example, -1, 2 and 50 pass, while 0, 1 and
		// -3 fail.
		return (value != null) && ((value > 1) || (value == -1));
	}

	private NotificationAction childNodesError() {
		if (!isChildNodesValid()) {
			final String value = childNodesText.getText().trim();
			return new NotificationAction("Invalid Collection View Preference",
					"The number of initially loaded child nodes in the tree view must be 2 or more. Currently, it is "
							+ (value.isEmpty() ? "empty" : "'" + value + "'"),
					() -> childNodesText.setFocus());
		}
		return null;
	}

	private void saveChildNodes() {
		if (isChildNodesValid()) {
			// The stored value can therefore be -1 as well as any value of 2 or more.
			AppProperties.getInstance().setNumChildrenTreeView(SwtUtils.parseIntOrNull(childNodesText));
		}
	}

	// --------------------------------------------------------------------------

	@Override
	protected boolean needsRestart() {
		// This compares the combo with the stored theme, so it is asked before onShow writes it.
		final ThemeMode t = themeCombo.getSelectedValue();
		return !Objects.equals(t, AppProperties.getInstance().getTheme());
	}

	// --------------------------------------------------------------------------

	@Override
	public NotificationAction getHelpInfo() {
		// Checks in a fixed order and returns only the first failure, so an invalid column count
		// hides the other errors until it is corrected. Null means all three fields are valid.
		if (!isMaxColumnsValid()) {
			return maxColumnsError();
		}
		if (!isPageSizeValid()) {
			return pageSizeError();
		}
		if (!isChildNodesValid()) {
			return childNodesError();
		}
		return null;
	}

	// --------------------------------------------------------------------------

	@Override
	protected void onShow() {

		// do not save any settings if something was not input correctly
		if (getHelpInfo() != null) {
			// An invalid number also drops every other change on the page, including theme, font
			// and checkboxes.
			return;
		}

		// The theme is written first; after this, needsRestart sees equal values.
		final ThemeMode e = themeCombo.getSelectedValue();
		AppProperties.getInstance().setTheme(e);

		saveMaxColumns();
		savePageSize();
		saveChildNodes();
		AppProperties.getInstance().setShowDbInCollectionsTab(alwaysShowDbTabs.getSelection());
		AppProperties.getInstance().setShowFunctionsInConnectionTree(showStoredFunctions.getSelection());
		// Null when the experiment group was not "A" while the page was built.
		if (showUsers != null) {
			AppProperties.getInstance().setShowUsersInConnectionTree(showUsers.getSelection());
		}
		if (showRoles != null) {
			AppProperties.getInstance().setShowRolesInConnectionTree(showRoles.getSelection());
		}

		String fontName;
		int fontStyle;
		int fontSize;

		// The font is applied as FontManager's override, then persisted as name, style and height
		// in both AppProperties and EditorTextSettings, so the two stores hold the same values.
		FontManager.setOverrideFont(FontKeys.EDITOR_FONT, editorFont);
		fontName = editorFont.getName();
		AppProperties.getInstance().setEditorFontName(fontName);

		fontStyle = editorFont.getStyle();
		AppProperties.getInstance().setEditorFontStyle(fontStyle);

		fontSize = editorFont.getHeight();
		AppProperties.getInstance().setEditorFontHeight(fontSize);

		AppProperties prefs = AppProperties.getInstance();

		// Tab width goes to both stores; refresh reads it back from EditorTextSettings.
		prefs.setEditorTabWidth(tabWidthSpinner.getSelection());

		EditorTextSettings textPrefs = EditorTextSettings.getInstance();
		textPrefs.setEditorFontName(fontName);
		textPrefs.setEditorFontStyle(fontStyle);
		textPrefs.setEditorFontHeight(fontSize);
		textPrefs.setEditorTabWidth(tabWidthSpinner.getSelection());

		// Saves the combo text itself, for example "+05:30" or "Local Time Zone"; refresh matches
		// that exact string against TIME_ZONES.
		prefs.setDateDisplayTz(timeZoneCombo.getText());

		prefs.setTrackOpenedCollection(trackActiveTab.getSelection());

		// In restricted mode these three options are hidden, and their stored values are left
		// unchanged.
		if (!AppInfo.isRestricted()) {
			// The combo lists AppTab.toString() values, and fromString maps the selected text back
			// to a tab.
			AppTab selectedTab = AppTab.fromString(defaultViewCombo.getText());
			prefs.setDefaultCollectionViewType(selectedTab);
			prefs.setExpandEmbeddedFieldsTableView(showEmbeddedFields.getSelection());
			prefs.setAutoOpenVqb(openVqbInNewTab.getSelection());
		}

		// Index 0 means ISO; any other index means the current locale.
		if (dateFormatCombo.getSelectionIndex() == 0) {
			prefs.setDateDisplayFormat(LocaleOption.ISO);
		} else {
			prefs.setDateDisplayFormat(LocaleOption.CURRENT_LOCALE);
		}

		prefs.setShowDbInCollectionsTab(alwaysShowDbTabs.getSelection());
		prefs.setAutoCompleteBracketPairs(autoCompleteBrackets.getSelection());

		// Bracket completion goes to both stores; refresh reads it from EditorTextSettings.
		textPrefs.setAutoCompleteBracketPairs(autoCompleteBrackets.getSelection());

		prefs.setAllowMultipleCollectionTabs(allowMultipleTabs.getSelection());
		prefs.setShowFunctionsInConnectionTree(showStoredFunctions.getSelection());
		prefs.setEditorTabWidth(tabWidthSpinner.getSelection());

		textPrefs.setEditorTabWidth(tabWidthSpinner.getSelection());

		// True only for Alphabetical.
		prefs.setKeysSortAlpha(keyOrderCombo.getSelectedValue().equals(KeyOrder.Alphabetical));
		prefs.setAutoExpandFirstDoc(autoExpandFirstDoc.getSelection());
	}

	@Override
	protected void onHide() {
		// With ROBO on, the toolbar widgets were never built and are null.
		if (FeatureFlags.ROBO.isEnabled()) {
			return;
		}
		// Labels are shown first, so "Don't show icons" is not refused while labels are still hidden.
		if (showLabels.getSelection()) {
			GlobalToolBarManager.setShowLabels(true);
		}
		if (largeIcons.getSelection()) {
			GlobalToolBarManager.setIconSize(IconSize.LARGE_ICONS);
		} else if (smallIcons.getSelection()) {
			GlobalToolBarManager.setIconSize(IconSize.SMALL_ICONS);
		} else if (noIcons.getSelection()) {
			GlobalToolBarManager.setIconSize(IconSize.NO_ICONS);
		}

		// This final call applies the checkbox either way, so an unchecked box turns labels off
		// only after the icon size is set. Example: going from no icons to large icons with labels
		// unchecked sets large icons first, then hides labels.
		GlobalToolBarManager.setShowLabels(showLabels.getSelection());
	}

	// --------------------------------------------------------------------------

	@Override
	protected void refresh() {
		// updateFeatureVisibility runs first, so the default-view combo is refilled and the
		// restricted items are restored before any values are loaded.
		AppProperties prefs = AppProperties.getInstance();

		updateFeatureVisibility();

		themeCombo.select(AppProperties.getInstance().getTheme());

		// If the stored zone is not in TIME_ZONES, the loop ends without a match and the combo
		// keeps its previous selection.
		for (int i = 0; i < TIME_ZONES.length; i++) {
			if (prefs.getDateDisplayTz().equals(TIME_ZONES[i])) {
				timeZoneCombo.select(i);
				break;
			}
		}

		if (prefs.getDateDisplayFormat() == LocaleOption.CURRENT_LOCALE) {
			dateFormatCombo.select(1);
		} else {
			dateFormatCombo.select(0);
		}

		alwaysShowDbTabs.setSelection(prefs.isShowDbInCollectionsTab());
		// Read from EditorTextSettings, although onShow writes this value to AppProperties too.
		autoCompleteBrackets.setSelection(EditorTextSettings.getInstance().isAutoCompleteBracketPairs());

		allowMultipleTabs.setSelection(prefs.isAllowMultipleCollectionTabs());

		showStoredFunctions.setSelection(prefs.isShowFunctionsInConnectionTree());
		if (showUsers != null) {
			showUsers.setSelection(prefs.isShowUsersInConnectionTree());
		}
		if (showRoles != null) {
			showRoles.setSelection(prefs.isShowRolesInConnectionTree());
		}

		trackActiveTab.setSelection(prefs.isTrackOpenedCollection());

		tabWidthSpinner.setSelection(EditorTextSettings.getInstance().getEditorTabWidth());

		// The numbers are shown as text and are parsed and checked again only when onShow runs.
		maxColumnsText.setText(String.valueOf(prefs.getNumColsDocsView()));
		initialPageSizeText.setText(String.valueOf(prefs.getInitNumDocsInDocsView()));
		childNodesText.setText(String.valueOf(prefs.getNumChildrenTreeView()));
		autoExpandFirstDoc.setSelection(prefs.isAutoExpandFirstDoc());

		// Reloads the toolbar radios and labels box from GlobalToolBarManager, dropping any
		// unsaved toolbar choice.
		refreshIcons();

		// Takes the display from SwtUtils, not from a widget. A null first entry keeps the current
		// editorFont and button text.
		final FontData fontData = FontManager
				.getFontForDisplay(FontKeys.EDITOR_FONT, SwtUtils.getDisplay()).getFontData()[0];

		if (fontData != null) {
			editorFont = fontData;
			updateFontButtonText(fontData, fontButton);
		}

		// The stored boolean picks Alphabetical when true and Natural otherwise.
		keyOrderCombo.select(AppProperties.getInstance().isKeysSortAlpha() ? KeyOrder.Alphabetical : KeyOrder.Natural);
	}

	private void refreshIcons() {
		if (!FeatureFlags.ROBO.isEnabled()) {
			// Each radio reflects the manager's current size; exactly one is selected when that
			// size is one of the three values.
			largeIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.LARGE_ICONS));
			smallIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.SMALL_ICONS));
			noIcons.setSelection(GlobalToolBarManager.getIconSize().equals(IconSize.NO_ICONS));

			showLabels.setSelection(GlobalToolBarManager.isShowLabels());

			// Recomputes which of the two linked controls is enabled after their selections
			// change.
			updateLabelsState();
		}
	}

	@Override
	public void resetToDefaults() {
		// Only the toolbar and font settings are reset. refresh then reloads every control from
		// storage, so the other controls show their stored values, not defaults.
		GlobalToolBarManager.resetToDefaults();
		FontManager.resetFonts();
		refresh();
	}

	// --------------------------------------------------------------------------

	public static final String[] TIME_ZONES = {
			"Local Time Zone",
			"-12:00", "-11:00", "-10:00", "-09:30", "-09:00", "-08:00", "-07:00",
			"-06:00", "-05:00", "-04:30", "-04:00", "-03:30", "-03:00", "-02:00",
			"-01:00", "UTC", "+01:00", "+02:00", "+03:00", "+03:30",
			"+04:00", "+04:30", "+05:00", "+05:30", "+05:45", "+06:00", "+06:30", "+07:00",
			"+08:00", "+08:45", "+09:00", "+09:30", "+10:00", "+10:30", "+11:00", "+11:30", "+12:00", "+12:45",
			"+13:00", "+14:00",
	};

}
