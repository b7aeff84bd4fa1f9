/*
 * Builds the preferences window: a searchable settings tree on the left and the selected section's
 * editor on the right, each side switching panes through a StackLayout. Typing three or more
 * characters collects matching nodes from the settings model and the pages whose own items match,
 * then refreshes the tree. Shorter input restores the full, collapsed tree. On OK, each built page
 * is validated, applied and saved, properties are persisted, collection history may be toggled and
 * a restart notice may be shown. A change between free and non-free license detaches or reattaches
 * certain nodes and runs the registered theme listeners.
 */
package t3.utils.gui.proxy;

import com.google.common.base.Strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.collection.history.ui.CollectionHistoryHelper;
import t3.common.license.License;
import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.MongoClientApp;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.licensing.LicenseSummary;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.settings.ActionHost;
import t3.utils.gui.settings.CollectionHistoryPanel;
import t3.utils.gui.settings.CollectionViewPreferencePage;
import t3.utils.gui.settings.ConnectionManagerPanel;
import t3.utils.gui.settings.DocumentSettingsPanel;
import t3.utils.gui.preferences.ProfileContainer;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.preferences.SettingsNode;
import t3.utils.gui.preferences.SettingsSearch;
import t3.utils.gui.preferences.SettingsTreeBuilder;
import t3.utils.gui.preferences.UserProfilePanel;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Almost every widget field stays null until createDialogArea runs, so the helper methods below
 * may only be called after it.
 */
public class PreferencesDialog extends TrayDialog implements ShellDialog {
   
   /**
    * Auto-expand depth set on the viewer when a search finds matches, before expandAll is called.
    */
   private static final int EXPAND_LEVEL = 2;
   
   /**
    * Category to select when the dialog opens. It may be null, and then nothing is preselected
    * unless the ROBO flag forces APPEARANCE_AND_BEHAVIOR.
    */
   private SettingsCategory2 initialSection;
   
   private Composite stackHost;
   /**
    * Left-side stack: resultsPane when there is something to show, emptyPane when a search matches
    * nothing at all.
    */
   private StackLayout stackLayout;
   
   private Composite resultsPane;
   private Composite emptyPane;
   
   /**
    * Built only when the ROBO flag is off. Otherwise it stays null, which is why every use of it
    * checks the flag first.
    */
   SettingsNode profileItem;
   private Label hintLabel;
   private Composite resultsHost;
   TreeViewer treeViewer;
   
   SettingsSearch settingsModel;
   /**
    * Nodes matched by the current search, or all top-level nodes when the term is short. Both sets
    * are cleared on every new filter value and refilled before treeViewer.refresh.
    */
   Set visibleItems = new HashSet();
   /**
    * Pages whose own items matched the current term. The search collects them from every node and
    * its descendants.
    */
   Set matchedPanels = new HashSet();
   
   private Composite rightHost;
   /**
    * Right-side stack: editorPane normally, placeholderPane when a search matches nothing.
    */
   private StackLayout rightStack;
   
   private Composite placeholderPane;
   private Composite editorPane;
   
   Breadcrumb editorHost;
   /**
    * editorContainer and editorStack show one page's content at a time. The settings tree builder
    * and the profile item build their pages inside editorContainer.
    */
   Composite editorContainer;
   StackLayout editorStack;
   
   UserProfilePanel previewPanel;
   
   /**
    * Resolved once per dialog from the theme, with a light grey fallback. It is shared by all the
    * left-pane composites so they look like one surface.
    */
   private final Color alternateBackground = Theme.resolveColor("alternate-background", new RGB(227, 227, 227));
   /**
    * Nodes detached while the license is free, kept here so onThemeChanged can reattach them. Each
    * may be null if the category was not found.
    */
   private SettingsNode collectionHistoryItem;
   private SettingsNode jdbcDriversItem;
   /**
    * License snapshot that onThemeChanged compares with the current license to detect a switch
    * between free and non-free.
    */
   private License themeState = AppInfo.getLicense();
   /**
    * Runnables handed in by the settings tree builder through addThemeListener, run after a
    * license switch.
    */
   private List themeListeners = new ArrayList();
   
   /**
    * Last search value applied. Setting it to null makes the next change listener call re-run the
    * search even when the text is unchanged.
    */
   private String lastFilter = null;
   private FilterTextBox searchField;
   
   /**
    * Only stores the section. All widgets are created later, when the framework calls
    * createDialogArea.
    */
   PreferencesDialog(Shell parent, SettingsCategory2 initialSection) {
      super(parent);
      
      this.initialSection = initialSection;
   }
   
   /**
    * Lays out three columns: left pane, vertical separator, editor area, followed by a separator
    * spanning all three. The tree is created last because createTreeArea needs both resultsHost
    * from the left pane and editorHost/editorContainer from the editor area.
    */
   @Override
   protected Control createDialogArea(Composite parent) {
      Composite parentComposite = (Composite) super.createDialogArea(parent);
      parentComposite.setLayout(GridLayoutBuilder
         .withPlatformSpacing()
         .columns(3)
         .equalWidthColumns(false)
         .spacing(0, 0)
         .marginSize(0, 0)
         .build());

      parentComposite.setLayoutData(LayoutDataBuilder
         .createDefault()
         .grab(true, true)
         .alignment(SWT.FILL, SWT.FILL)
         .build());

      createLeftPane(parentComposite);

      SwtUtils.createVerticalSeparator(parentComposite);

      createEditorArea(parentComposite);

      SwtUtils.createSpanningSeparator(parentComposite, new Point(3, 1));

      createTreeArea();
      
      // Runs after the content is built, using the shell bounds that configureShell already sized.
      centerOnParent();
      
      return parentComposite;
   }
   
   /**
    * The left pane has a fixed width hint of 238 and grabs vertical space only. The search area
    * sits above a stack whose results pane holds the optional preview and hint, then resultsHost,
    * which later receives the tree.
    */
   private void createLeftPane(Composite parent) {
      Composite leftPane = new Composite(parent, SWT.NONE);
      leftPane.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).marginSize(0, 0).build());
      leftPane.setLayoutData(LayoutDataBuilder.createDefault()
         .grab(false, true)
         .alignment(SWT.FILL, SWT.FILL)
         .size(238, -1).build());
      
      Composite searchArea = new ProfileContainer(leftPane, SWT.NONE);
      searchArea.setLayout(GridLayoutBuilder.withPlatformSpacing()
         .spacing(0, 0)
         .marginSize(15, 15).build());
      searchArea.setLayoutData(LayoutDataBuilder.createDefault()
         .grab(true, false)
         .alignment(SWT.FILL, SWT.FILL).build());
      searchArea.setBackground(alternateBackground);
      
      createSearchBar(searchArea);
      
      stackHost = new Composite(leftPane, SWT.NONE);
      stackLayout = new StackLayout();
      stackHost.setLayout(stackLayout);
      stackHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
      
      resultsPane = new ProfileContainer(stackHost, SWT.NONE);
   
      resultsPane.setLayout(GridLayoutBuilder
         .withPlatformSpacing()
         .spacing(0, 15)
         .build());
   
      resultsPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      
      resultsPane.setBackground(alternateBackground);
      // Must run before resultsHost is created so that the preview panel and separator come first
      // in resultsPane's grid, above the tree.
      createHintArea();
      
      resultsHost = new ProfileContainer(resultsPane, SWT.NONE);
   
      resultsHost.setLayout(GridLayoutBuilder
         .withPlatformSpacing()
         .marginSize(15, 0)
         .build());
   
      resultsHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      
      resultsHost.setBackground(alternateBackground);
   
      // The large vertical margin of 200 pushes the "Nothing to show" label well down from the top
      // of the pane.
      emptyPane = new ProfileContainer(stackHost, SWT.NONE);
      emptyPane.setLayout(GridLayoutBuilder
         .withPlatformSpacing()
         .marginSize(15, 200)
         .build());
   
      emptyPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
   
      emptyPane.setBackground(alternateBackground);
   
      Label emptyLabel = new Label(emptyPane, SWT.NONE);
      emptyLabel.setText("Nothing to show");
      emptyLabel.setLayoutData(LayoutDataBuilder.createDefault()
         .alignment(SWT.CENTER, SWT.BEGINNING)
         .grab(true, true).build());
   
      emptyLabel.setBackground(alternateBackground);
      
      // The results pane is shown first, and the search listener switches to emptyPane only when
      // nothing matches.
      stackLayout.topControl = resultsPane;
      leftPane.layout();
   }
   
   /**
    * With the ROBO flag on, neither previewPanel nor hintLabel exists. setPreviewVisible and
    * setHintVisible return early in that case.
    */
   private void createHintArea() {
      if(!FeatureFlags.ROBO.isEnabled()) {
         createPreviewPanel(resultsPane);
         hintLabel = SwtUtils.createSeparator(resultsPane);
      }
   }
   
   private void createSearchBar(Composite parent) {
      Composite searchBar = new ProfileContainer(parent, SWT.NONE);
      searchBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
      searchBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
      searchBar.setBackground(alternateBackground);
      
      searchField = new FilterTextBox(searchBar, "Search", SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
      searchField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
      searchField.setBackground(alternateBackground);
      // Skips the work when the value equals lastFilter. A null lastFilter never matches, so
      // onThemeChanged can force a re-run.
      searchField.addChangeListener(() -> {
         String value = searchField.getValue().get();
         if (lastFilter != null && lastFilter.equals(value)) {
            return;
         }
         lastFilter = value;
         visibleItems.clear();
         matchedPanels.clear();
         
         // The threshold is three characters. For example, "ab" restores the full tree, while
         // "abc" runs applySearchFilter.
         boolean isSearchTermShort = Strings.isNullOrEmpty(value) || value.length() < 3;
         if(isSearchTermShort) {
            // Reverses the exclude that showNoMatchResults may have set, so the tree host takes
            // space in the grid again.
            resultsHost.setVisible(true);
            ((GridData) resultsHost.getLayoutData()).exclude = false;
            setPreviewVisible(true);
            setHintVisible(true);
            resultsPane.layout();
            resetProfileState();
            resetItemStates();
            // With a short term, every top-level node counts as visible again.
            visibleItems.addAll(settingsModel.getNodes());
            stackLayout.topControl = resultsPane;
            stackHost.layout();
            rightStack.topControl = editorPane;
            rightHost.layout();
            treeViewer.collapseAll();
         } else {
            applySearchFilter(value);
         }
         // Runs on both branches so the tree re-reads the refilled visibility sets.
         treeViewer.refresh();
      });
   }
   
   /**
    * nameMatch and descMatch refer to the profile item, which is not part of the tree. The node
    * search and the page search together decide whether anything in the tree matched.
    */
   private void applySearchFilter(String value) {
      boolean nameMatch = matchesName(value);
      boolean descMatch = matchesDescription(value);
      visibleItems.addAll(settingsModel.search(value));
      
      collectMatchingItems(value);
      
      // The result counts as empty only when neither node names nor page contents matched.
      boolean isMatchEmpty = visibleItems.isEmpty() && matchedPanels.isEmpty();
      if(isMatchEmpty) {
         showNoMatchResults(nameMatch, descMatch);
      } else {
         showMatchingResults(nameMatch, descMatch);
      }
   }
   
   /**
    * The preview and hint are hidden only when the profile item does not match either. Otherwise
    * they keep their current visibility.
    */
   private void showMatchingResults(boolean nameMatch, boolean descMatch) {
      if(nameMatch == false && descMatch == false) {
         setPreviewVisible(false);
         setHintVisible(false);
      }
      resultsHost.setVisible(true);
      ((GridData) resultsHost.getLayoutData()).exclude = false;
      stackLayout.topControl = resultsPane;
      stackHost.layout();
      rightStack.topControl = editorPane;
      rightHost.layout();
      resultsPane.layout();
      // The auto-expand level is set before expandAll so the tree opens fully on the matched
      // results.
      treeViewer.setAutoExpandLevel(EXPAND_LEVEL);
      treeViewer.expandAll();
   }
   
   /**
    * If even the profile item fails to match, both stacks switch to their empty panes. Otherwise
    * only the preview stays, and the tree host is hidden and excluded so it leaves no gap.
    */
   private void showNoMatchResults(boolean nameMatch, boolean descMatch) {
      if(nameMatch == false && descMatch == false) {
         stackLayout.topControl = emptyPane;
         stackHost.layout();
         rightStack.topControl = placeholderPane;
         rightHost.layout();
      } else {
         setPreviewVisible(true);
         setHintVisible(false);
         resultsHost.setVisible(false);
         ((GridData) resultsHost.getLayoutData()).exclude = true;
         resultsPane.layout();
      }
   }
   
   /**
    * Asks the profile page to filter its own items by the term, and returns false when the ROBO
    * flag means no profile item exists.
    */
   private boolean matchesDescription(String value) {
      if(!FeatureFlags.ROBO.isEnabled()) {
         return profileItem.getPage().filterItems(value);
      }
      return false;
   }
   
   private boolean matchesName(String value) {
      if(!FeatureFlags.ROBO.isEnabled()) {
         return profileItem.getName().toLowerCase().contains(value);
      }
      return false;
   }
   
   /**
    * Checks each top-level page first and then walks its subtree. Every page whose filterItems
    * returns true is added to matchedPanels.
    */
   private void collectMatchingItems(String value) {
      for (SettingsNode node : (Set<SettingsNode>) settingsModel.getNodes()) {
         PreferenceSection page = node.getPage();
         if (page.filterItems(value)) {
            matchedPanels.add(page);
         }
         collectMatchingChildren(value, node);
      }
   }
   
   private void collectMatchingChildren(String value, SettingsNode node) {
      // ArrayDeque.pop takes from the head and addAll appends to the tail, so the walk visits
      // descendants breadth-first. This same walk is used throughout the class.
      Deque deque = new ArrayDeque<>(node.getChildren());
      while (!deque.isEmpty()) {
         SettingsNode element = (SettingsNode)deque.pop();
         PreferenceSection page = element.getPage();
         // getContent is called before filterItems, the same way attachItem builds a page that has
         // no content, so each child page has content to filter.
         page.getContent();
         if (page.filterItems(value)) {
            matchedPanels.add(page);
         }
         deque.addAll(element.getChildren());
      }
   }
   
   /**
    * Clears the filter on every page in every subtree, undoing what filterItems marked during the
    * last search.
    */
   private void resetItemStates() {
      for(SettingsNode node : (Set<SettingsNode>) settingsModel.getNodes()) {
         node.getPage().clearFilter();
         Deque deque = new ArrayDeque<>(node.getChildren());
         while (!deque.isEmpty()) {
            SettingsNode element = (SettingsNode)deque.pop();
            element.getPage().clearFilter();
            deque.addAll(element.getChildren());
         }
      }
   }
   
   private void resetProfileState() {
      if(!FeatureFlags.ROBO.isEnabled()) {
         profileItem.getPage().clearFilter();
      }
   }
   
   private void setPreviewVisible(boolean visible) {
      if(FeatureFlags.ROBO.isEnabled()) {
         return;
      }
      previewPanel.setVisible(visible);
   }
   
   private void setHintVisible(boolean visible) {
      if(FeatureFlags.ROBO.isEnabled()) {
         return;
      }
      // The exclude flag is set along with visibility so a hidden hint takes no space in
      // resultsPane's grid.
      hintLabel.setVisible(visible);
      ((GridData)hintLabel.getLayoutData()).exclude = !visible; 
   }
   
   /**
    * The panel is given a ThemeColorListener bound to this dialog and starts with the license
    * summary from LicenseRegistry.
    */
   private void createPreviewPanel(Composite parent) {
      ThemeColorListener listener = new ThemeColorListener(this);
      previewPanel = new UserProfilePanel(parent, listener);
      previewPanel.updateProfile(LicenseRegistry.buildSummary());
   }
   
   /**
    * Places a single-column tree inside treeHost, with a weight of 100 so the column fills the
    * width. It then wires selection to the editor, builds the profile item and the settings model,
    * and restores the initial selection, in that order.
    */
   private void createTreeArea() {
      Composite treeHost = new ProfileContainer(resultsHost, SWT.NONE);
      treeHost.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
      TreeColumnLayout treeLayout = new TreeColumnLayout();
      treeHost.setLayout(treeLayout);
      Tree tree = (Tree)WidgetFactory2.treeFactory.createWidget(treeHost);
      tree.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
      tree.setBackground(resultsHost.getBackground());
      treeViewer = new TreeViewer(tree);
      // Hash lookup lets the viewer map elements to tree items without a linear scan.
      treeViewer.setUseHashlookup(true);
      
      // hide the focus rectangle on tree items
      treeViewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);
      
      // An empty tooltip text is set on the tree.
      treeViewer.getTree().setToolTipText("");
      
      treeViewer.setContentProvider(createContentProvider());
      TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
      treeLayout.setColumnData(nameColumn, new ColumnWeightData(100));
      TreeViewerColumn viewerColumn = new TreeViewerColumn(treeViewer, nameColumn);
      viewerColumn.setLabelProvider(createLabelProvider());
      // Selecting a node gives the preview the results host's plain colors, dropping the selection
      // colors from applyPreviewColors. It also updates the breadcrumb and brings the node's page
      // to the top of the editor stack.
      treeViewer.addSelectionChangedListener(event -> {
         IStructuredSelection structuredSelection = event.getStructuredSelection();
         if (structuredSelection != null && ! structuredSelection.isEmpty()) {
            if(!FeatureFlags.ROBO.isEnabled()) {
               previewPanel.applyColors(resultsHost.getBackground(), resultsHost.getForeground());
            }
            SettingsNode element = (SettingsNode)structuredSelection.getFirstElement();
            editorHost.update(element);
            // A node without a page still updates the breadcrumb, but the editor keeps showing the
            // previous content.
            if(element.getPage() != null) {
               editorStack.topControl = element.getPage().getContent();
            }
            editorContainer.layout();
         }
      });
      
      // The profile item is built before the model so its page is the editor's first content.
      // restoreInitialSelection may then replace it.
      if(!FeatureFlags.ROBO.isEnabled()) {
         createProfileItem();
      }
      createSettingsModel();
      restoreInitialSelection();
   }
   
   @NotNull
   private static ColumnLabelProvider createLabelProvider() {
      return new ItemLabelProvider();
   }
   
   @NotNull
   private static ITreeContentProvider createContentProvider() {
      return new NodeContentProvider();
   }
   
   /**
    * The builder receives the editor container for page content, a callback that selects a given
    * node in the tree, and addThemeListener for registering license-change hooks.
    */
   private void createSettingsModel() {
      settingsModel = SettingsTreeBuilder.buildSettingsTree(editorContainer, (node) -> {
         StructuredSelection selection2 = new StructuredSelection(node);
         treeViewer.setSelection(selection2);
      }, this::addThemeListener);
      visibleItems.addAll(settingsModel.getNodes());
      treeViewer.addFilter(new NodeFilter(this));
      // The input is an array of the top-level nodes at this moment. Detaching afterwards changes
      // the model's collection, and the refresh below re-applies the tree's filter.
      treeViewer.setInput(settingsModel.getNodes().toArray(new SettingsNode[] {}));
      // On a free license, the collection-history and JDBC-driver nodes are detached before the
      // first refresh.
      if(AppInfo.getLicense().isFree()) {
         refreshSpecialItems();
      }
      if(FeatureFlags.ROBO.isEnabled()) {
         addTeamItems();
      }
      treeViewer.refresh();
      applyPreviewColors();
   }
   
   /**
    * On Windows with a theme applied, the preview uses the system list-selection colors. Otherwise
    * it uses ColorUtil's highlight background with the list background as foreground.
    */
   private void applyPreviewColors() {
      if(!FeatureFlags.ROBO.isEnabled()) {
         if(Platform2.isWindows() && ThemeSettings.instance.isThemeApplied()) {
            previewPanel.applyColors(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION),
               Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
         } else {
            previewPanel.applyColors(ColorUtil.highlightBackground(), ColorUtil.listBackground());
         }
      }
   }
   
   /**
    * The ROBO flag overrides initialSection. If the category is null or not found, the current
    * editor content stays, which is the profile page when it exists.
    */
   private void restoreInitialSelection() {
      SettingsCategory2 category = initialSection;
      if(FeatureFlags.ROBO.isEnabled()) {
         category = SettingsCategory2.APPEARANCE_AND_BEHAVIOR;
      }
      if(category != null) {
         SettingsNode node = settingsModel.find(category);
         if(node != null) {
            StructuredSelection selection2 = new StructuredSelection(node);
            treeViewer.setSelection(selection2);
         }
      }
   }
   
   /**
    * The profile node is not part of settingsModel and is shown directly. Its ActionHost pushes
    * account summaries into the preview and calls onThemeChanged.
    */
   private void createProfileItem() {
      ActionHost actionHost = new ActionHost(editorContainer, 
        (Consumer<LicenseSummary>) account -> previewPanel.updateProfile(account),
         this::onThemeChanged);
   
      profileItem = new SettingsNode(SettingsCategory2.PROFILE_AND_LICENSE, actionHost);
      editorHost.update(profileItem);
      editorStack.topControl = profileItem.getPage().getContent();
      editorContainer.layout();
   }
   
   /**
    * On Windows, it rebuilds the profile page and re-runs the current search. The rest runs only
    * when the license switched between free and non-free.
    */
   private void onThemeChanged() {
      if(Platform2.isWindows()) {
         recreateProfileItem();
         lastFilter = null; //force filter apply
         // Re-sets the current text, or "" when there is none. Because lastFilter was just nulled,
         // the change listener does not skip it.
         searchField.setText(searchField.getValue().isPresent() ? searchField.getValue().get() : "");
      }
      // This is equivalent to comparing themeState.isFree() with the current license's isFree().
      // For example, free then free gives true and returns early, while free then paid continues.
      boolean licenseUnchanged = (themeState.isFree() && AppInfo.getLicense().isFree()) ||
         (!themeState.isFree() && !AppInfo.getLicense().isFree());
      if(licenseUnchanged) {
         return;
      }
      
      // The snapshot is updated first. The three pages below are cast to their concrete classes,
      // so those categories must hold pages of exactly those types.
      themeState = AppInfo.getLicense();
   
      ((CollectionViewPreferencePage)settingsModel.find(SettingsCategory2.APPEARANCE).getPage()).updateFeatureVisibility();
      ((DocumentSettingsPanel)settingsModel.find(SettingsCategory2.BEHAVIOR).getPage()).updateVisibility();
      ((ConnectionManagerPanel)settingsModel.find(SettingsCategory2.AIHELPER).getPage()).reloadConnections();
      // Switching to free detaches the special nodes again. Switching to paid reattaches the ones
      // stored by the last detach, and attachItem ignores null.
      if(AppInfo.getLicense().isFree()) {
         refreshSpecialItems();
      } else {
         attachItem(settingsModel.getNodes(), collectionHistoryItem);
         attachItem(settingsModel.find(SettingsCategory2.EXTERNAL_TOOLS).getChildren(), jdbcDriversItem);
      }
      // Listeners run after the nodes are reattached or detached and before the final tree
      // refresh.
      for (Object themeListener : themeListeners) {
         Runnable runnable = (Runnable)themeListener;
         runnable.run();
      }
      treeViewer.refresh();
   }
   
   /**
    * The old profile content is disposed before a fresh node is built in the same editor
    * container. previewPanel itself is kept.
    */
   private void recreateProfileItem() {
      if(!FeatureFlags.ROBO.isEnabled()) {
         profileItem.getPage().getContent().dispose();
         createProfileItem();
      }
   }
   
   /**
    * Stores the detached nodes for later reattachment. This requires find to return a node for
    * EXTERNAL_TOOLS, whose children hold the JDBC-driver node.
    */
   private void refreshSpecialItems() {
      collectionHistoryItem = detachItem(settingsModel.getNodes(), SettingsCategory2.COLLECTION_HISTORY);
      jdbcDriversItem = detachItem(settingsModel.find(SettingsCategory2.EXTERNAL_TOOLS).getChildren(), SettingsCategory2.JDBC_DRIVERS);
   }
   
   /**
    * Also drops the team-sharing and AI-helper nodes. Their return values are discarded, so
    * onThemeChanged never reattaches them.
    */
   private void addTeamItems() {
      refreshSpecialItems();
      detachItem(settingsModel.getNodes(), SettingsCategory2.TEAM_SHARING);
      detachItem(settingsModel.find(SettingsCategory2.EXTERNAL_TOOLS).getChildren(), SettingsCategory2.AIHELPER);
   }
   
   /**
    * Removes the node from the given collection, unregisters its lowercased name as a search
    * keyword and takes it out of both visibility sets. It returns the node, or null when the
    * category is absent, in which case nothing changes.
    */
   private SettingsNode detachItem(Collection elements, SettingsCategory2 category) {
      SettingsNode result = settingsModel.find(category);
      if(result != null) {
         elements.remove(result);
         settingsModel.removeKeywords(result, result.getName().toLowerCase());
         visibleItems.remove(result);
         matchedPanels.remove(result.getPage());
      }
      return result;
   }
   
   /**
    * The mirror of detachItem. It builds the page content if it has none yet, then adds the node,
    * its keyword and both visibility entries. A null node is ignored.
    */
   private void attachItem(Collection elements, SettingsNode node) {
      if(node != null) {
         if(node.getPage().isContentNull()) {
            node.getPage().getContent();
         }
         elements.add(node);
         settingsModel.addKeywords(node, node.getName().toLowerCase());
         visibleItems.add(node);
         matchedPanels.add(node.getPage());
      }
   }
   
   /**
    * The right-side stack holds a placeholder pane and the editor pane. The editor pane stacks the
    * breadcrumb, a separator and editorContainer, whose StackLayout shows the selected page.
    */
   private void createEditorArea(Composite parent) {
      rightHost = new Composite(parent, SWT.NONE);
      rightStack = new StackLayout();
      rightHost.setLayout(rightStack);
      rightHost.setLayoutData(LayoutDataBuilder
         .createDefault()
         .grab(true, true)
         .alignment(SWT.FILL, SWT.FILL).build());
      
      placeholderPane = new Composite(rightHost, SWT.NONE);
      placeholderPane.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(20, 20).marginSize(0, 15).build());
      placeholderPane.setLayoutData(LayoutDataBuilder
         .createDefault()
         .grab(true, true)
         .alignment(SWT.FILL, SWT.FILL)
         .build());
      
      Label placeholderLabel = new Label(placeholderPane, SWT.NONE);
      placeholderLabel.setText("Select configuration element in the tree to edit its settings");
      placeholderLabel.setLayoutData(LayoutDataBuilder
         .createDefault()
         .alignment(SWT.CENTER, SWT.CENTER)
         .grab(true, true).build());
      
      editorPane = new Composite(rightHost, SWT.NONE);
      editorPane.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(20, 10).marginSize(0, 15).build());
      editorPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
      
      Composite breadcrumbHost = new Composite(editorPane, SWT.NONE);
      breadcrumbHost.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(30, 0).margins(0, 0, 0, 5).build());
      breadcrumbHost.setLayoutData(LayoutDataBuilder
         .createDefault()
         .grab(true, false)
         .alignment(SWT.FILL, SWT.FILL)
         .build());
      
      editorHost = new Breadcrumb(this, breadcrumbHost);
      SwtUtils.createSeparator(editorPane);
      
      editorContainer = new Composite(editorPane, SWT.NONE);
      editorStack = new StackLayout();
      editorContainer.setLayout(editorStack);
      editorContainer.setLayoutData(LayoutDataBuilder
         .createDefault()
         .grab(true, true)
         .alignment(SWT.FILL, SWT.FILL)
         .build());
   
      rightStack.topControl = editorPane;
      rightHost.layout();
   }
   
   private void addThemeListener(Runnable listener) {
      themeListeners.add(listener);
   }
   
   @Override
   protected boolean isResizable() {
      return true;
   }
   
   /**
    * Width is 970 on Linux and 900 elsewhere, height 700, each scaled for the display.
    * configureShell also uses this value as the minimum size.
    */
   @Override
   protected Point getInitialSize() {
      return new Point(SwtUtils.scaleX(Platform2.isLinux() ? 970 : 900), SwtUtils.scaleY((700)));
   }
   
   @Override
   protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Preferences");
      newShell.setSize(getInitialSize());
      newShell.setMinimumSize(getInitialSize());
   }
   
   /**
    * The button bar is switched to two unequal columns: a left bar for the reset button, which
    * grabs the spare width, and a right bar for OK and Cancel.
    */
   @SuppressWarnings("Duplicates")
   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
      parent.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());
      ((GridLayout)parent.getLayout()).numColumns = 2;
      
      Composite leftButtonBar = new Composite(parent, SWT.NONE);
      leftButtonBar.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(0).spacing(5, 0).build());
      leftButtonBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
      // The reset button is created with id 2 and then hidden. With setVisible(false) and no
      // exclude, it still takes its space in the grid.
      Button resetButton = createButton(leftButtonBar, 2, "Reset all to default", false);
      resetButton.setText("Reset all to default");
      resetButton.addSelectionListener(new ResetDefaultsListener(this));
      resetButton.setVisible(false);
      
      Composite rightButtonBar = new Composite(parent, SWT.NONE);
      rightButtonBar.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(0).spacing(5, 0).build());
      rightButtonBar.setLayoutData(LayoutDataBuilder.createDefault().build());
      // OK is the default button, so Enter triggers okPressed.
      createButton(rightButtonBar, IDialogConstants.OK_ID, "OK", true);
      createButton(rightButtonBar, IDialogConstants.CANCEL_ID, "Cancel", false);
   }
   
   /**
    * Selects the failing node so its page is on screen, shows the message, then runs the optional
    * follow-up action.
    */
   private void reportInvalidItem(SettingsNode element, NotificationAction notification) {
      StructuredSelection selection2 = new StructuredSelection(element);
      treeViewer.setSelection(selection2);
      MessageDialogs.showInformation(getShell(), notification.title, notification.description);
      
      if(notification.action != null) {
         notification.action.run();
      }
   }
   
   /**
    * Order: validate, check for restart, apply, save, persist properties, update collection
    * history, show the restart notice, close. A validation failure returns early and keeps the
    * dialog open. Any exception is logged and shown, and the dialog also stays open.
    */
   @Override
   protected void okPressed() {
      try {
         NotificationAction helpInfo = validateChanges();
         if(helpInfo != null) {
            return;
         }
         // asked before the pages write their values, which the pages compare with the stored ones
         boolean restartRequired = hasRestartRequiredChange();
         applyChanges();
         saveChanges();
         AppProperties.getInstance().saveProperties();
         // find may return null, and then collection history is left untouched.
         SettingsNode collectionHistoryNode = settingsModel.find(SettingsCategory2.COLLECTION_HISTORY);
         if(collectionHistoryNode != null) {
            CollectionHistoryPanel collectionHistoryPanel = (CollectionHistoryPanel)collectionHistoryNode.getPage();
            // Only a change in enablement acts. If the setting was not toggled, neither branch
            // runs.
            if(collectionHistoryPanel.isEnablementChangedTo(false)) {
               CollectionHistoryHelper.disableHistory();
            } else if(collectionHistoryPanel.isEnablementChangedTo(true)) {
               TelemetryLogger.INSTANCE.logCollectionHistoryEnabledViaPrefTabGlobally();
               CollectionHistoryHelper.enableHistory();
            }
         }
         if(restartRequired) {
            // The notice is shown before super.okPressed closes the dialog, and its action
            // restarts the application.
            NoticeManager.instance.show(new NoticeConfig(NoticeType.INFO,
               "Restart required",
               "One or more preferences that require an application restart have been changed.",
               "Restart now",
               MongoClientApp::restartApplication));
         }
         super.okPressed();
      } catch (Exception ex) {
         Logger.error(ex);
         MessageDialogs.showError(getShell(), "Error", ex);
      }
   }
   
   /**
    * Stops at the first built page that reports needsRestart. Pages never built are skipped.
    */
   private boolean hasRestartRequiredChange() {
      Deque deque = new ArrayDeque<>(settingsModel.getNodes());
      while (!deque.isEmpty()) {
         SettingsNode element = (SettingsNode)deque.pop();
         if(!element.getPage().isContentNull() && element.getPage().needsRestart()) {
            return true;
         }
         deque.addAll(element.getChildren());
      }
      return false;
   }
   
   /**
    * Calls onHide on each built page, breadth-first. okPressed runs this after applyChanges.
    */
   private void saveChanges() {
      Deque deque = new ArrayDeque<>(settingsModel.getNodes());
      while (!deque.isEmpty()) {
         SettingsNode element = (SettingsNode)deque.pop();
         if (!element.getPage().isContentNull()) element.getPage().onHide();
         deque.addAll(element.getChildren());
      }
   }
   
   //@return NotificationAction if validations was not passed
   private NotificationAction validateChanges() {
      // Returns the first failing page's info in breadth-first order and reports it through
      // reportInvalidItem. Later pages are not checked.
      Deque deque = new ArrayDeque<>(settingsModel.getNodes());
      while (!deque.isEmpty()) {
         SettingsNode element = (SettingsNode)deque.pop();
         PreferenceSection page = element.getPage();
         // A page never built has nothing to validate, apply or save.
         NotificationAction helpInfo = page.isContentNull() ? null : page.getHelpInfo();
         if (helpInfo != null) {
            reportInvalidItem(element, helpInfo);
            return helpInfo;
         }
         deque.addAll(element.getChildren());
      }
      return null;
   }
   
   /**
    * Calls onShow on each built page, breadth-first, before saveChanges.
    */
   private void applyChanges() {
      Deque deque = new ArrayDeque<>(settingsModel.getNodes());
      while (!deque.isEmpty()) {
         SettingsNode element = (SettingsNode)deque.pop();
         if (!element.getPage().isContentNull()) element.getPage().onShow();
         deque.addAll(element.getChildren());
      }
   }
   
   /**
    * Centers on the application window rather than the dialog's parent. For example, a parent at
    * x=100 with width 1200 and a dialog width of 900 gives x = (1200-900)/2 + 100 = 250.
    */
   @SuppressWarnings("Duplicates")
   private void centerOnParent() {
      Rectangle r = AppWindow.getShell().getBounds();
      Rectangle r1 = getShell().getBounds();
   
      int cx1 = (r.width - r1.width) / 2 + r.x;
      int cy1 = (r.height - r1.height) / 2 + r.y;
      getShell().setLocation(new Point(cx1, cy1));
   }
   
}
