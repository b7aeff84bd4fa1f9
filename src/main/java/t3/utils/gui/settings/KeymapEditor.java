/*
 * Edits the application's keyboard shortcuts on a working copy: the constructor fills
 * shortcutStore from the shortcut manager, and onShow pushes that copy back to it. A TreeViewer
 * shows categories and actions through content, label and editing providers that are handed this
 * editor. A FilterPanel calls back into search, setEditable and reset to filter the rows and
 * switch between full expansion and the user's saved expansion. Buttons, a per-selection context
 * menu and XML import/export all change shortcutStore and then refresh the viewer, because the
 * viewer does not watch the store.
 */
package t3.utils.gui.settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.FileFilter;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.XStreamFactory;
import app.utils.actions.KeyBindings;
import app.utils.actions.KeyCombination;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;
import app.utils.actions.ShortcutFilter;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FilterPanel;
import app.utils.gui.ViewActions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.widgets.FileExplorer;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Implements ViewActions so the filter panel can drive it. Several callbacks carry filter state
 * instead of clipboard state: canPaste reports whether the filter is active, and isEditable
 * reports whether the filter field has focus.
 */
public class KeymapEditor extends PreferenceSection implements ViewActions
{
	/**
	 * Working copy of every binding. Edits made here reach the application's shortcut manager only
	 * when onShow exports them.
	 */
	final KeyBindings		  shortcutStore = new KeyBindings();

	private FilterPanel		  filterPanel;
	/**
	 * Set while a snapshot of the expanded nodes is held. It keeps a second search from
	 * overwriting the snapshot with the fully expanded state.
	 */
	private boolean			  expansionSaved	   = false;
	private TreeViewer		  treeViewer;
	/**
	 * Expanded elements recorded when filtering begins and restored when it ends. Only meaningful
	 * while expansionSaved is true.
	 */
	private Object[]		  savedExpandedElements = null;

	public KeymapEditor(Composite parent)
	{
		super(parent);

		// Loads the current bindings before any widget is built, so the tree's first input already
		// shows them.
		shortcutStore.loadBindings(AppProperties.getInstance().getShortcutManager().exportBindings());

		createContent(parent);
	}

	@Override
	public void createContent(Composite parent)
	{
		this.content = new Composite(parent, SWT.NONE);
		this.content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(0, 0).build());

		Composite headerArea = new Composite(content, SWT.NONE);
		headerArea.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(-1, 15).build());

		// Each header item is registered as a Pair of its text and its label.
		addItem(() -> {
			Label welcomeLabel = new Label(headerArea, SWT.WRAP);
			String welcomeText = "Keymap used by " + AppInfo.getName();
			welcomeLabel.setText(welcomeText);

			welcomeLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

			return new Pair<>(welcomeText, welcomeLabel);
		});

		addItem(() -> {
			Label infoLabel = new Label(headerArea, SWT.WRAP);
			// The limit of three stated here matches the currentVals.size() < 3 check that decides
			// whether the context menu offers "Add shortcut".
			String infoText = "You can define up to three shortcuts for each action." + "\n" + "Note: if multiple actions share the same shortcut, not all of the actions might be executed.";
			infoLabel.setText(infoText);

			return new Pair<>(infoText, infoLabel);
		});

		Composite tableArea = new Composite(content, SWT.NONE);
		tableArea.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(0, 10).build());
		tableArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// The panel passes this editor as its ViewActions, so filter changes come back through
		// search and setEditable. treeViewer is still null here, so those callbacks must
		// not fire before buildActionTree runs.
		filterPanel = new FilterPanel(tableArea, SWT.NONE, this, false, false, false, true);

		buildActionTree(tableArea);
		buildButtons(tableArea);

		// Runs only after the tree exists, because the panel's callbacks touch treeViewer. The
		// arguments follow setState's order, so match case is on and regex is off.
		filterPanel.toggle(true, false);
	}

	private void buildActionTree(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);

		Tree tree = (Tree) WidgetFactory2.treeWidgetFactory.createWidget(composite);

		TreeColumn actionsColumnWidget = new TreeColumn(tree, SWT.NONE);
		actionsColumnWidget.setText("  Actions");
		actionsColumnWidget.setResizable(false);

		TreeColumn shortcutColumnWidget = new TreeColumn(tree, SWT.NONE);
		shortcutColumnWidget.setText("  Shortcut");
		shortcutColumnWidget.setResizable(false);

		// The weights split the width 60/40 between the two columns. The columns are not
		// resizable, so the layout keeps that ratio when the page is resized.
		TreeColumnLayout columnLayout = new TreeColumnLayout();

        columnLayout.setColumnData(actionsColumnWidget, new ColumnWeightData(60));
        columnLayout.setColumnData(shortcutColumnWidget, new ColumnWeightData(40));

		composite.setLayout(columnLayout);
		composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		Menu contextMenu = new Menu(tree);
		tree.setMenu(contextMenu);

		treeViewer = new TreeViewer(tree);
		// Double-clicking a category opens or closes it; double-clicking a leaf does nothing.
		treeViewer.addDoubleClickListener(event -> toggleExpansion(event));

		// set up editing support
		TreeViewerEditor.create(treeViewer, new ColumnEditorActivation(treeViewer), 40);

		// create label providers
		final TreeViewerColumn actionsColumn = new TreeViewerColumn(treeViewer, actionsColumnWidget);
		actionsColumn.setLabelProvider(new DescriptionLabelProvider(this));

		final TreeViewerColumn shortcutColumn = new TreeViewerColumn(treeViewer, shortcutColumnWidget);
		shortcutColumn.setLabelProvider(new ActionsLabelProvider(this));
		// Editing a shortcut cell opens the same context menu as a right click, so adding and
		// removing shortcuts both go through attachContextMenu's items.
		shortcutColumn.setEditingSupport(new ShortcutEditingSupport(this, treeViewer, contextMenu));

		final ShortcutTreeContentProvider treeProvider = new ShortcutTreeContentProvider(this);
		treeViewer.setContentProvider(treeProvider);
		// Any non-null input makes the viewer ask the content provider for its rows; a plain
		// Object serves as the root.
		treeViewer.setInput(new Object());

		attachContextMenu(contextMenu, treeViewer);

		// Scrolls to the first row once the tree has been filled. An empty tree is skipped because
		// getItem(0) would fail.
		if (tree.getItemCount() > 0)
			tree.setTopItem(tree.getItem(0));
	}

	private void buildButtons(Composite copyComp)
	{
		Composite buttonsComp = new Composite(copyComp, SWT.NONE);
		buttonsComp.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).build());
		// Four columns hold the four buttons on one row. The dev-only button is added to copyComp
		// rather than here, so it sits on its own row below them.
		buttonsComp.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(3, 0).columns(4).build());

		Button exportKeymapButton = new Button(buttonsComp, SWT.WRAP);
		exportKeymapButton.setText("Export keymap");
		exportKeymapButton.setToolTipText("Export the above keymap to a file which can later be imported again.");
		exportKeymapButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			exportKeymap();
		}));

		Button importKeymapButton2 = new Button(buttonsComp, SWT.WRAP);
		importKeymapButton2.setText("Import keymap");
		importKeymapButton2.setToolTipText("Import keymap from a file which was previously exported.");
		importKeymapButton2.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			importKeymap();
		}));

		Button restoreDefaultsButton = new Button(buttonsComp, SWT.WRAP);
		restoreDefaultsButton.setText("Reset to default");
		restoreDefaultsButton.setToolTipText("Reset all shortcuts back to their default values.");
		restoreDefaultsButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			// Only the working copy changes here. The viewer is refreshed by hand because it does
			// not observe the store.
			shortcutStore.clearAll();
			treeViewer.refresh();
		}));


		Button clearAllButton = new Button(buttonsComp, SWT.WRAP);
		clearAllButton.setText("Remove all shortcuts");
		clearAllButton.setToolTipText("Remove all shortcuts from all actions.");
		clearAllButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			// Goes through ShortcutAction2.values() without filtering, so hidden actions lose
			// their bindings too.
			Arrays.stream(ShortcutAction2.values()).forEach(shortcutStore::clearBindings);
			treeViewer.refresh();
		}));

		if (AppInfo.isDevBuild())
		{
			Button exportKeymapToExcelButton = new Button(copyComp, SWT.WRAP);
			exportKeymapToExcelButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).build());
			exportKeymapToExcelButton.setText("Dev option: Copy for Excel");
			exportKeymapToExcelButton.setToolTipText("Copies the above keymap to the clipboard, ready to be pasted into an Excel sheet.");
			exportKeymapToExcelButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
				copyForExcel();
			}));
		}
	}

	/**
	 * Collapses every level under the node but expands just one level. After a collapse and a
	 * re-open, the node's children show with their own subtrees closed.
	 */
	private void toggleExpansion(DoubleClickEvent event)
	{
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection == null || selection.isEmpty())
			return;

		Object selected = selection.getFirstElement();
		ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();

		if (contentProvider.hasChildren(selected))
		{
			boolean expanded = treeViewer.getExpandedState(selected);

			if (expanded)
				treeViewer.collapseToLevel(selected, TreeViewer.ALL_LEVELS);
			else
				treeViewer.expandToLevel(selected, 1);
		}
	}

	/**
	 * Serialises the whole bindings map to XML and writes it as UTF-8 to the chosen file; a
	 * cancelled dialog (null) ends here. Only the write and the follow-up dialogs sit inside the
	 * try, so only their failures are logged and reported.
	 */
	private void exportKeymap()
	{
		Shell shell = treeViewer.getTree().getShell();

		String title = "Export " + AppInfo.getName() + " keymap";
		FileSaveDialog exportKeymap = new FileSaveDialog(shell, title);
		exportKeymap.setFilters(FileFilter.KEYMAP_FILES, FileFilter.ALL_FILES).setFileName("studio3t_keymap.xml");

		String selectedFile = exportKeymap.saveFile();
		if (selectedFile == null)
			return;

		var xml = XStreamFactory.toXML(shortcutStore.exportBindings());

		try
		{
			FileUtils.write(new File(selectedFile), xml, StandardCharsets.UTF_8);

			// The shell can be gone by the time the write finishes, and no dialog may be opened on
			// a disposed shell.
			if(treeViewer.getTree().isDisposed() || shell.isDisposed())
				return;

			String buttonName = Platform2.isMac() ? "Reveal in Finder..." : "Open in File Explorer...";
			// The path is cut from the left to at most 120 characters, so the file name at the end
			// stays visible. Button 0 opens the file browser; OK is index 1 and the default.
			int selectedButton = MessageDialogs.showMessage(shell, title, "Successfully exported " + AppInfo.getName() + " keymap to:\n" + TextUtils2.truncateLeft(selectedFile, 120, "... "), SWT.ICON_INFORMATION, new String[] { buttonName, IDialogConstants.OK_LABEL }, 1);

			if (selectedButton == 0)
				FileExplorer.open(Paths.get(selectedFile));
		}
		catch (Exception e)
		{
			Logger.error(e);

			if(treeViewer.getTree().isDisposed() || shell.isDisposed())
				return;

			String message = "An error occurred while exporting " + AppInfo.getName() + " keymap.";
			MessageDialog.openError(shell, title, message);
		}
	}

	/**
	 * Reads the whole file and deserialises it. If the content is not a Map, or cannot be parsed,
	 * the exception is logged and an error dialog is shown. The store is only reloaded when
	 * parsing succeeds, and the result reaches the shortcut manager only through onShow.
	 */
	private void importKeymap()
	{
		Shell shell = treeViewer.getTree().getShell();
		String			title	   = "Import " + AppInfo.getName() + " keymap";
		FileOpenDialog  openDialog = new FileOpenDialog(treeViewer.getTree().getShell(), title);
		openDialog.setFilters(FileFilter.KEYMAP_FILES, FileFilter.ALL_FILES);
		File selectedFile = openDialog.openFile();
		if (selectedFile == null)
			return;

		try
		{
			@SuppressWarnings("rawtypes")
			Map map = (Map) (XStreamFactory.fromXML(Files.readString(selectedFile.toPath())));
			shortcutStore.loadBindings(map);
			treeViewer.refresh();
		}
		catch (Exception e)
		{
			Logger.error(e);

			if (treeViewer.getTree().isDisposed() || shell.isDisposed())
				return;

			String message = "An error occurred while importing " + AppInfo.getName() + " keymap.";
			MessageDialog.openError(shell, title, message);
		}
	}

	/**
	 * Builds one tab-separated line per action, hidden ones included: category path, description,
	 * Hidden or Visible, then one cell per binding. For example, an action with two bindings gives
	 * five cells, and one with none gives three followed by an empty trailing cell.
	 */
	private void copyForExcel()
	{
		StringBuilder sb = new StringBuilder();
		for (ShortcutAction2 action : ShortcutAction2.values())
		{
			sb.append(pathText(action.getCategory())).append('\t');
			sb.append(action.getDescription()).append('\t');
			sb.append(action.isHidden() ? "Hidden" : "Visible").append('\t');
			sb.append(shortcutStore.bindingsFor(action).stream().map(KeyCombination::getFormattedKeyStroke).collect(Collectors.joining("\t"))).append('\n');
		}

		Clipboard2.copyText(sb.toString());
	}

	private void attachContextMenu(final Menu contextMenu, final TreeViewer treeViewer)
	{
		// The menu is rebuilt every time it is shown, so it always matches the first selected row.
		// Items left from the previous showing are disposed first.
		contextMenu.addMenuListener(MenuListener.menuShownAdapter(document -> {

			// dispose of the existing items
			MenuItem[] items = contextMenu.getItems();
			for (MenuItem item : items)
				item.dispose();

			// add new items based on the tree's selection
			TreeItem[] selectedItem = treeViewer.getTree().getSelection();

			if (selectedItem == null || selectedItem.length < 1)
				return;

			Object rawData = selectedItem[0].getData();

			MenuItem restoreShortcutsToDefault;
			MenuItem removeAllShortcuts;

			// A category row gets two items. An action row with no bindings gets Add, Remove all
			// and Reset (three items); one with three bindings gets three Remove items plus Remove
			// all and Reset (five), with no Add.
			if (rawData instanceof ShortcutCategory)
			{
				removeAllShortcuts = new MenuItem(contextMenu, SWT.NONE);
				removeAllShortcuts.setText("Remove all shortcuts");
				removeAllShortcuts.addSelectionListener(new CategoryActionListener(KeymapEditor.this, rawData, treeViewer));

				restoreShortcutsToDefault = new MenuItem(contextMenu, SWT.NONE);
				restoreShortcutsToDefault.setText("Reset all shortcuts to default");
				restoreShortcutsToDefault.addSelectionListener(new CategoryActionsListener(KeymapEditor.this, rawData, treeViewer));
			}
			else if (rawData instanceof ShortcutAction2)
			{
				List<KeyCombination> currentVals = shortcutStore.bindingsFor((ShortcutAction2) rawData);

				if (currentVals.size() < 3)
				{
					MenuItem moreKeys = new MenuItem(contextMenu, SWT.NONE);
					moreKeys.setText("Add shortcut");
					moreKeys.addSelectionListener(new AddShortcutListener(KeymapEditor.this, rawData, treeViewer));
				}

				for (var oneKey : currentVals)
				{
					MenuItem oneKeyMenu = new MenuItem(contextMenu, SWT.NONE);
					oneKeyMenu.setText("Remove " + oneKey.getFormattedKeyStroke());
					oneKeyMenu.addSelectionListener(new AssignShortcutListener(KeymapEditor.this, rawData, oneKey, treeViewer));
				}

				removeAllShortcuts = new MenuItem(contextMenu, SWT.NONE);
				removeAllShortcuts.setText("Remove all");
				removeAllShortcuts.addSelectionListener(new RemoveShortcutListener(KeymapEditor.this, rawData, treeViewer));

				restoreShortcutsToDefault = new MenuItem(contextMenu, SWT.NONE);
				restoreShortcutsToDefault.setText("Reset shortcut to default");
				restoreShortcutsToDefault.addSelectionListener(new ResetShortcutListener(KeymapEditor.this, rawData, treeViewer));
			}
		}));
	}

	/**
	 * Opens the shortcut dialog and changes nothing unless it returns OK. On a conflict, Yes (0)
	 * strips the shortcut from each other action and refreshes their rows, No (1) leaves them
	 * alone but still assigns, and Cancel (2) stops here. Only the affected rows are refreshed,
	 * not the whole tree.
	 */
	void assignShortcut(ShortcutAction2 action, Shell shell, TreeViewer viewer)
	{
		var dialog = new ShortcutDialog(this, shell, action);

		if (dialog.open() != Window.OK)
			return;

		// check for conflicting assignments
		var conflictingActions = dialog.findConflicts();

		if (!conflictingActions.isEmpty())
		{
			int response = MessageDialogs.showMessage(shell, "Duplicate shortcuts", "This shortcut is already assigned to other actions. Do you want to remove the shortcut from the other actions?", SWT.ICON_QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
					0);

			if (response == 0)
			{
				conflictingActions.forEach((otherAction) -> {
					shortcutStore.remove(otherAction, dialog.getSelected());
					viewer.refresh(otherAction);
				});
			}
			else if (response == 2)
				return;
		}

		// assign the new shortcut to this action
		shortcutStore.add(action, dialog.getSelected());
		viewer.refresh(action);
	}

	@Override
	public void onShow()
	{
		// Pushes the working copy into the application's shortcut manager.
		AppProperties.getInstance().getShortcutManager().loadBindings(shortcutStore.exportBindings());
	}

	/**
	 * For example, with two categories open, typing a term saves those two and expands everything.
	 * Typing more keeps the first snapshot because expansionSaved is already true. Clearing the
	 * filter reopens exactly those two.
	 */
	private void applyExpansion()
	{
		if (canPaste())
		{
			// keep note of current expanded elements so they
			// can be restored when leaving search mode.
			if (!expansionSaved)
			{
				savedExpandedElements = treeViewer.getExpandedElements();
				expansionSaved = true;
			}

			treeViewer.expandAll();
		}
		else if (expansionSaved)
		{
			treeViewer.setExpandedElements(savedExpandedElements);
			expansionSaved = false;
		}
	}

	@Override
	public void setState(boolean isMatchCase, boolean isRegex)
	{
		// Applies the new case and regex flags, then reruns the search straight away.
		filterPanel.toggle(isMatchCase, isRegex);
		filterPanel.searchNow();
	}

	/**
	 * Returns a count only. It matches every category display string and every non-hidden action
	 * description by substring. When match case is off, both sides are lowercased, so "copy"
	 * matches "Copy". The rows themselves are narrowed by getVisibleActions when the viewer
	 * refreshes.
	 */
	@Override
	public int search(String filterTerm, boolean isMatchCase, boolean isRegex)
	{
		int numMatches = 0;

		String term = isMatchCase ? filterTerm : filterTerm.toLowerCase();

		for (var category : ShortcutCategory.values())
		{
			String categoryString = isMatchCase ? category.getDisplayString() : category.getDisplayString().toLowerCase();
            if (categoryString.contains(term))
            	++numMatches;
		}

		for (var action : ShortcutAction2.values())
		{
			if (action.isHidden())
				continue;

			String actionString = isMatchCase ? action.getDescription() : action.getDescription().toLowerCase();
            if (actionString.contains(term))
                ++numMatches;
		}

		// Clears the selection before the expansion changes.
		treeViewer.setSelection(StructuredSelection.EMPTY);

		applyExpansion();

		return numMatches;
	}

	@Override
	public void reset()
	{
		// Clears the find text only when the filter is active, leaving an inactive panel
		// untouched.
		if (filterPanel.isActive())
			filterPanel.clearFindText();
	}

	@Override
	public boolean hasItem(int featureBitsHeld)
	{
		return true;
	}

	@Override
	public void clear()
	{
		treeViewer.setSelection(StructuredSelection.EMPTY);
	}

	@Override
	public boolean canUndo()
	{
		return false;
	}

	@Override
	public void copy()
	{
		// nothing to do

	}

	@Override
	public void selectAll()
	{
		// nothing to do

	}

	@Override
	public boolean canPaste()
	{
		// applyExpansion uses this to decide between saving and expanding and restoring the saved
		// state.
		return filterPanel.isActive();
	}

	@Override
    public String getFilter()
	{
		return "";
	}

	@Override
	public void attachMenu(Menu contextMenu)
	{

	}

	@Override
    public void setEditable(boolean updateAttemptOnly)
	{
		// The refresh rereads getVisibleActions and getCategories, so new filter text takes
		// effect. When updateAttemptOnly is true, the expansion is left as it is.
		treeViewer.refresh();

		if (!updateAttemptOnly)
			applyExpansion();
	}

	@Override
	public boolean isEditable()
	{
		return filterPanel.isFocused();
	}

	@Override
	public boolean canSelectAll()
	{
		return treeViewer.getTree().isDisposed();
	}

	@Override
	protected void refresh()
	{
		// nothing to do
	}

	@Override
    public void resetToDefaults()
	{
		refresh();
	}

	/**
	 * Joins the display strings along the category's path with " > ", so a path of two categories,
	 * A then B, gives "A > B".
	 */
	static String pathText(ShortcutCategory category)
	{
		return category.getPath().stream().map(ShortcutCategory::getDisplayString).collect(Collectors.joining(" > "));
	}

	final List<ShortcutAction2> getVisibleActions()
	{
		// Hidden actions are always dropped. While the filter is active, ShortcutFilter narrows
		// the rest further by the current find text.
		List<ShortcutAction2> visibleActions = Arrays.stream(ShortcutAction2.values()).filter(Predicate.not(ShortcutAction2::isHidden)).collect(Collectors.toList());
		if (!filterPanel.isActive())
			return visibleActions;

		return ShortcutFilter.filterByText(visibleActions, filterPanel.getFindText());
	}

	final List<ShortcutCategory> getCategories()
	{
		// Takes every category on the path of any visible action, so a parent appears even when it
		// has no direct visible action. Duplicates are removed, and the enum's declaration order
		// sets the sort.
		return getVisibleActions().stream().flatMap(a -> a.getCategory().getPath().stream()).distinct().sorted().collect(Collectors.toList());
	}
}
