/*
 * Builds and drives a JFace tree of tasks read from the shared TaskManager, with a filter toolbar,
 * optional status, schedule and last-modified columns, column sorting and drag-and-drop moves.
 * applyFilter fills visibleItems and rebuilds the statusIcons cache that iconFor reads, and its
 * first call gives the viewer its root input. Sorting keeps a SortOrder per column, which
 * getComparator turns into a comparator, falling back to position order. Moves and reorders first
 * pass hasNameConflict and then write new positions back to the store. Selection changes go to the
 * onSelectionChanged callback.
 */
package app.task2;

import static app.utils.Platform2.isLinux;
import static app.utils.Platform2.isWindows;
import static app.utils.TextUtils2.pluralize;
import static app.utils.docsview.tableview.SortOrder.Ascending;
import static app.utils.docsview.tableview.SortOrder.Descending;
import static app.utils.docsview.tableview.SortOrder.Natural;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.WidgetFactory2.treeFactoryAlt;
import static t3.utils.widgets.WidgetFactory2.treeWidgetFactory;
import static t3.utils.widgets.WidgetFactory2.treeFactoryAlt;
import static t3.utils.widgets.WidgetFactory2.treeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.task.ui.TaskType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.docsview.tableview.SortOrder;
import app.utils.gui.ViewActions;
import app.utils.gui.FilterPanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Tree view for tasks
 *
 */
public class TaskTreePanel implements ViewActions  {
	/**
	 * Icons are loaded once, when the class loads, and shared by every panel; iconFor chooses
	 * among them.
	 */
	private static final Image enabledIcon = IconRegistry2.getIcon(GuiIcon.SliderDotEnabled);
	private static final Image brokenLinkIcon = IconRegistry2.getIcon(GuiIcon.LinkBreak);
	private static final Image lockedIcon = IconRegistry2.getIcon(GuiIcon.LockLocked);
	private static final Image disabledIcon = IconRegistry2.getIcon(GuiIcon.SliderDotDisabled);
	static final Image warningIcon = IconRegistry2.getIcon(GuiIcon.Warning);
	/**
	 * Every filter, move, reorder and conflict check reads or writes tasks through this one shared
	 * store.
	 */
	static final TaskManager taskStore = TaskManager.getInstance();
	private final boolean compact;
	FilterPanel toolbar;
	private Tree tree;
	TreeViewer viewer;
	private final Consumer<List<Object>> onSelectionChanged;
	private final Runnable onChanged;

	/**
	 * Holds the tasks the tree shows: the store's full list, or the matching tasks plus their
	 * ancestor folders when a filter is set. It is null until the first applyFilter call, and the
	 * select methods check for that.
	 */
	List visibleItems;
	List allItems;
	/**
	 * Set only while runBatch runs its Runnable.
	 */
	private boolean busy = false;

	/**
	 * Used for the Natural mode of every sortable column and whenever the tree has no sort column;
	 * it orders tasks by stored position.
	 */
	final Comparator naturalOrder = Comparator.comparing(Task::getPosition);
	private final Map<TreeColumn, SortOrder> sortModes = new HashMap<>();
	/**
	 * Maps each column to its comparator per SortOrder; only columns passed to addSortableColumn
	 * have an entry.
	 */
	private final Map<TreeColumn, Map<SortOrder, Comparator>> sortComparators = new HashMap<>();
	/**
	 * Keyed by task hashCode and built only for non-folder visible tasks; a false value makes
	 * iconFor return the broken-link icon.
	 */
	private final Map<Integer, Boolean> statusIcons = new HashMap<>();
	/**
	 * Task types of the active filter, or null when no filter is set; refreshFilter reapplies it.
	 */
	Set filterNames;

	/**
	 * Root node that is set as the viewer input and reported by selectFirst.
	 */
	static final LocalResourcesNode rootItem = new LocalResourcesNode();
	private TreeViewerColumn nameColumn;
	private final TaskContentProvider contentProvider;
	public static final int DEFAULT_INDEX = 1;

	/**
	 * Widgets are built at once and the toolbar is shown as visible with no data loaded; the tree
	 * stays empty until applyFilter sets the viewer input.
	 */
	public TaskTreePanel(Composite parent, boolean linuxExcluded, TaskPanelSettings settings,
						 Consumer<List<Object>> onSelectionChanged, Runnable onChanged, boolean compact) {
		this.onSelectionChanged = onSelectionChanged;
		this.onChanged = onChanged;
		this.compact = compact;
		contentProvider = buildLayout(parent, linuxExcluded, settings);
		toolbar.toggle(true, false);
	}

	/**
	 * altTree receives the constructor's linuxExcluded flag and only affects which tree factory is
	 * used.
	 */
	private TaskContentProvider buildLayout(Composite rootComp, boolean altTree, TaskPanelSettings prefs) {
		toolbar = new FilterPanel(rootComp, SWT.NONE, this, this.compact, false, false,
				true);

		// Create tree widget
		Composite treeComp = new Composite(rootComp, SWT.NONE);
		treeComp.setLayout(withPlatformSpacing().margins(0, 0, 5, 0).build());
		treeComp.setLayoutData(create().grab(true, true).build());
		// altTree picks treeFactoryAlt on any platform; otherwise Windows uses treeFactory and
		// other platforms use treeWidgetFactory.
		WidgetFactory2 widgetFactory = isWindows() ?
				(altTree ? treeFactoryAlt : treeFactory) :
				(altTree ? treeFactoryAlt : treeWidgetFactory);
		tree = (Tree)widgetFactory.createWidget(treeComp);
		tree.setLayoutData(create().grab(true, true).build());
		viewer = new TreeViewer(tree);
		TreeColumn treeCol0 = new TreeColumn(tree, SWT.NONE);
		treeCol0.setText("Task name");
		nameColumn = new TreeViewerColumn(viewer, treeCol0);
		nameColumn.setLabelProvider(new TaskImageLabelProvider());
		treeCol0.setWidth(prefs.getNameWidth());

		// The status, schedule and last-modified columns, the sorting and the tooltips exist only
		// when a schedule or last-modified width is stored; with both widths zero, only the name
		// column is built and the header is hidden.
		if (prefs.getScheduleWidth() != 0 || prefs.getLastModifiedWidth() != 0) {
			TreeColumn treeCol1 = new TreeColumn(tree, SWT.NONE);
			// On Linux the status column has no title and is 20 pixels wide, with its icons drawn
			// by LinuxStatusLabelProvider; elsewhere it is titled, 55 pixels wide and painted by
			// the listener below.
			treeCol1.setText(isLinux() ? "" : "Status");
			TreeColumn treeCol2 = new TreeColumn(tree, SWT.NONE);
			treeCol2.setText("Schedule");
			TreeColumn treeCol3 = new TreeColumn(tree, SWT.NONE);
			treeCol3.setText("Last Modified");
			TreeViewerColumn colViewer1 = new TreeViewerColumn(viewer, treeCol1);
			TreeViewerColumn colViewer2 = new TreeViewerColumn(viewer, treeCol2);
			TreeViewerColumn colViewer3 = new TreeViewerColumn(viewer, treeCol3);
			treeCol1.setResizable(false);
			colViewer1.setLabelProvider(isLinux() ? new LinuxStatusLabelProvider(this) : new WindowsStatusLabelProvider());
			colViewer2.setLabelProvider(new TaskLabelProvider());
			colViewer3.setLabelProvider(new DateColumnLabelProvider());
			treeCol1.setWidth(isLinux() ? 20 : 55);
			treeCol2.setWidth(prefs.getScheduleWidth());
			treeCol3.setWidth(prefs.getLastModifiedWidth());

			treeCol0.setData("uniqueKey", "nameColumn");
			treeCol1.setData("uniqueKey", "statusColumn");
			treeCol2.setData("uniqueKey", "scheduleColumn");
			treeCol3.setData("uniqueKey", "lastModifiedColumn");

			// Add sort comparators for columns
			addSortableColumn(treeCol0, Comparator.comparing((Task task) -> task.getName().toLowerCase()),
					Comparator.comparing((Function<Task, String>) task -> task.getName().toLowerCase(),
							Comparator.reverseOrder()));

			// Each direction is wrapped in nullsLast, so tasks with no last-modified date come
			// after dated ones in both ascending and descending order.
			addSortableColumn(treeCol3, Comparator.comparing(Task::getLastModified, Comparator.nullsLast(Comparator.naturalOrder())),
					Comparator.comparing(Task::getLastModified, Comparator.nullsLast(Comparator.reverseOrder())));

			ColumnViewerToolTipSupport.enableFor(viewer);

			// On non-Linux platforms a PaintListener draws the status icons
			if (!isLinux()) {
				// Paints each visible row's status icon in the status column by probing rows from
				// the top of the tree with getItem(Point).
				tree.addPaintListener(e -> {
					if (tree.getItemCount() == 0) return;
					int rowHeight = tree.getItemHeight();
					// The x position is the name width plus half the status width, minus 8; for
					// example, a name width of 200 and a status width of 55 give 200 + 27 - 8 =
					// 219.
					int xPos = treeCol0.getWidth() + (treeCol1.getWidth() / 2) - 8;
					TreeItem item;
					int row = 0;
					Point pt = new Point(0, 0);
					// The probe moves down one item height per row, and each icon is drawn 3
					// pixels below its row's top; the loop ends at the first point with no item or
					// at an item with no Task data.
					while ((item = tree.getItem(pt)) != null) {
						Task task = (Task) item.getData();
						if (task == null) break;
						Image icon = iconFor(task);
						if (icon != null) {
							e.gc.drawImage(icon, xPos, rowHeight * row + 3);
						}
						++row;
						pt.y += rowHeight;
					}
				});
			}
		} else
			tree.setHeaderVisible(false);

		// Forward selection changes
		viewer.addSelectionChangedListener(event -> {
			// The whole selection is forwarded as a list, in the selection's own order.
			List<Object> selectedItems = ((IStructuredSelection) viewer.getStructuredSelection()).toList();
			onSelectionChanged.accept(selectedItems);
		});

		TaskContentProvider provider = new TaskContentProvider(this);
		viewer.setContentProvider(provider);
		viewer.refresh();
		return provider;
	}

	/**
	 * Checks run in priority order: folders get no icon; failed loads get the disabled dot; tasks
	 * the current license can't use get the lock; a missing required feature or invalid state, or
	 * masked data without the masking feature, gets the warning; a false status entry gets the
	 * broken link; everything else gets the enabled dot.
	 */
	public Image iconFor(Task task) {
		if (task.isFolder() || task.isFolder2()) return null;
		if (task instanceof FailedLoadTask) return disabledIcon;
		if (!task.canUseCurrentLicense()) return lockedIcon;
		if ((task.requiresFeature() && (!AppInfo.hasFeature(AppFeature.PYLO) || !task.hasValidState()))
				|| (task.usesDataMasking() && !AppInfo.hasFeature(AppFeature.DATA_MASKING) && task.hasMaskedData()))
			return warningIcon;
		else if (!statusIcons.get(task.hashCode())) return brokenLinkIcon;
		return enabledIcon;
	}

	/**
	 * After removeNestedTasks and a name-conflict check, each task is moved to the destination
	 * with position -1. An IOException ends the loop as an unchecked exception, and moves already
	 * made are not undone here.
	 */
	final void moveItems(UUID destParentUuid, List<Task> tasks) {
		tasks = taskStore.removeNestedTasks(tasks);
		if (hasNameConflict(destParentUuid, tasks)) return;
		for (Task task : tasks) {
			try {
				taskStore.moveTask(destParentUuid, task, -1);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Example with the target at position 4 and dragged tasks A and B, not dropped onto it: A goes
	 * to 4, B to 5, the target to 6, and the following siblings to 7 and up. If they are dropped
	 * onto it, A goes to 5, B to 6, the target stays at 4, and the siblings start at 7.
	 */
	void reorderItems(Task target, List<Task> tasks, boolean isDroppedOnto) {
		tasks = taskStore.removeNestedTasks(tasks);
		if (hasNameConflict(target.getFolderId(), tasks)) return;
		// The visible siblings after the target, in the same folder, are captured before any move,
		// because the moves below rewrite positions.
		List others = ((List<Task>) visibleItems).stream().filter(task -> Objects.equals(task.getFolderId(),
				target.getFolderId())).filter(task -> task.getPosition() > target.getPosition()).
				sorted(Comparator.comparing(Task::getPosition)).collect(Collectors.toList());

		// Place dragged task(s) in new location
		int position = target.getPosition() + (isDroppedOnto ? 1 : 0);
		for (Task task : tasks) {
			try {
				taskStore.moveTask(target.getFolderId(), task, position++);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// Move drop target below the moved tasks unless dropped onto it
		if (!isDroppedOnto) {
			try {
				taskStore.repositionTask(target, position++);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// Shift following siblings downward
		others.removeAll(tasks);
		for (Task task : (List<Task>) others) {
			try {
				taskStore.repositionTask(task, position++);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * After the batch, any filter is cleared and an empty selection is reported.
	 */
	public void runBatch(Runnable r) {
		busy = true;
		r.run();
		busy = false;
		resetFilter();
		onSelectionChanged.accept(new ArrayList<>());
	}

	private void addSortableColumn(TreeColumn column, Comparator ascendingCmp, Comparator descendingCmp) {
		registerComparators(column, ascendingCmp, descendingCmp);
		column.addSelectionListener(new SortColumnListener(this, column));
	}

	private void registerComparators(TreeColumn column, Comparator ascendingComparator, Comparator descendingComparator) {
		// Natural always maps to position order, so cycling back to Natural restores the stored
		// order.
		Map<SortOrder, Comparator> comparatorMap = sortComparators.computeIfAbsent(column, k -> new HashMap<>());
		comparatorMap.put(Natural, naturalOrder);
		comparatorMap.put(Ascending, ascendingComparator);
		comparatorMap.put(Descending, descendingComparator);
	}

	public SortOrder getSortMode(TreeColumn column) {
		// A column not yet in the map starts as Natural, and that default is stored, so
		// sortByColumn's replaceAll also covers it.
		return sortModes.computeIfAbsent(column, k -> Natural);
	}

	public void setSortMode(TreeColumn column, SortOrder mode) {
		sortModes.put(column, mode);
	}

	/**
	 * Each click steps Natural, then Ascending, then Descending, then back to Natural.
	 */
	final void cycleSortMode(TreeColumn column) {
		switch (getSortMode(column)) {
			case Natural -> setSortMode(column, Ascending);
			case Ascending -> setSortMode(column, Descending);
			case Descending -> setSortMode(column, Natural);
		}
	}

	/**
	 * Returns the comparator registered for the sort column's current mode, or position order when
	 * the tree has no sort column.
	 */
	final Comparator getComparator() {
		TreeColumn curSortColumn = tree.getSortColumn();
		Comparator result = naturalOrder;
		if (curSortColumn != null) {
			SortOrder mode = getSortMode(curSortColumn);
			Map<SortOrder, Comparator> comparators = sortComparators.get(curSortColumn);
			result = comparators.get(mode);
		}
		return result;
	}

	/**
	 * The clicked column keeps its mode while every other column is reset to Natural; it then
	 * becomes the tree's sort column and direction. A null column skips that step but still
	 * refreshes, redraws and fires onChanged.
	 */
	public void sortByColumn(TreeColumn column) {
		if (column != null) {
			SortOrder sortOrder = getSortMode(column);
			sortModes.replaceAll((col, mode) -> col == column ? mode : Natural);
			tree.setSortColumn(column);
			tree.setSortDirection(sortOrder.getSwtSortDirectionCorrected());
		}
		viewer.refresh();
		tree.redraw();
		onChanged.run();
	}

	/**
	 * Compares the task with visibleItems entries by index, checking only as many entries as the
	 * tree has top-level items, and selects the top-level item at the first index that matches.
	 */
	public void selectItem(Task task) {
		if (visibleItems == null || SwtUtils.isWidgetDisposedOrNull(tree)) return;

		// Find and select its corresponding tree item
		if (visibleItems.contains(task))
			for (int i = 0; i < tree.getItemCount(); i++)
				if (((Task) visibleItems.get(i)).equals(task)) {
					tree.setFocus();
					tree.setSelection(tree.getItem(i));
					onSelectionChanged.accept(List.of(task));
					break;
				}
	}

	/**
	 * Selects the first top-level item and reports rootItem as the selected object.
	 */
	public void selectFirst() {
		if (visibleItems == null || SwtUtils.isWidgetDisposedOrNull(tree)) return;

		// Select the first tree item
		tree.setFocus();
		tree.setSelection(tree.getItem(0));
		onSelectionChanged.accept(List.of(rootItem));
	}

	/**
	 * Every index at which visibleItems equals a given item is collected, so a repeated entry adds
	 * more than one index. The full items list is reported even when only some of them were found.
	 */
	public void selectItems(List<Object> items) {
		if (items == null || items.isEmpty() || SwtUtils.isWidgetDisposedOrNull(tree)) return;

		// Find and select its corresponding tree items
		List indices = new ArrayList<>();
		items.forEach(item -> {
			if (visibleItems.contains(item))
				for (int i = 0; i < tree.getItemCount(); i++)
					if (visibleItems.get(i).equals(item))
						indices.add(i);
		});
		if (!indices.isEmpty()) {
			tree.setFocus();
			TreeItem[] treeItems = new TreeItem[indices.size()];
			int j = 0;
			for (Integer i : (List<Integer>) indices)
				treeItems[j++] = tree.getItem(i);
			tree.setSelection(treeItems);
			onSelectionChanged.accept(items);
		}
	}

	/**
	 * Rebuilds the connection cache from the current visibleItems so iconFor sees fresh values,
	 * then repaints.
	 */
	public void refreshStatusIcons() {
		statusIcons.clear();
		for (Task task : (List<Task>) visibleItems)
			if (!task.isFolder()) statusIcons.put(task.hashCode(), task.hasAvailableConnections());
		viewer.refresh();
		tree.redraw();
	}

	public void refreshFilter() {
		applyFilter(filterNames);
	}

	public void resetFilter() {
		applyFilter(null);
	}

	/**
	 * With a type set, keeps the tasks whose type is in the set and adds each one's ancestor
	 * folders so matches stay reachable; for example, a match in folder F inside G adds the task,
	 * then F, then G. With null, every task in the store is shown.
	 */
	public void applyFilter(Set<TaskType> taskTypes) {
		filterNames = taskTypes;
		if (filterNames != null) {
			visibleItems = new ArrayList();
			List<Task> tasks = taskStore.getTasks();
			for (Task task : tasks)
				if (taskTypes.contains(task.getTaskType()) && !visibleItems.contains(task)) {
					visibleItems.add(task);
					addAncestors(visibleItems, task);
				}
		} else {
			visibleItems = taskStore.getTasks();
		}
		// The input is set only once; later calls only refresh the tree.
		if (viewer.getInput() == null) {
			viewer.setInput(List.of(rootItem));
		}
		statusIcons.clear();
		for (Task task : (List<Task>) visibleItems)
			if (!task.isFolder()) statusIcons.put(task.hashCode(), task.hasAvailableConnections());
		viewer.refresh();
		// Any find text in the toolbar is cleared on every filter change.
		toolbar.clearFindText();
	}

	public void expandToLevel(int level) {
		viewer.expandToLevel(rootItem, level);
	}

	/**
	 * Recursion stops at the first ancestor already in the list, since its own ancestors were
	 * added when it was.
	 */
	private void addAncestors(List list, Task task) {
		if (task.hasFolder()) {
			Task parent = taskStore.getTaskByUuid(task.getFolderId());
			if (list.contains(parent)) return;
			list.add(parent);
			addAncestors(list, parent);
		}
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public Tree getTree() {
		return tree;
	}

	public ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	public FilterPanel getToolbar() {
		return toolbar;
	}

	public TreeViewerColumn getNameColumn() {
		return nameColumn;
	}

	/**
	 * Assumes each selected item's data is a Task.
	 */
	public List getSelectedItems() {
		return Arrays.stream(tree.getSelection()).map(item -> (Task) item.getData()).collect(Collectors.toList());
	}

	/**
	 * Returns true with no dialog when a moved task is in the destination's ancestor list from
	 * getAncestorsByUuid; a null destination gives an empty list. Otherwise it collects each task
	 * whose name and type already match at the destination and shows one error that names them
	 * all.
	 */
	private boolean hasNameConflict(UUID destUuid, List<Task> tasks) {
		List ancestors = destUuid != null ? taskStore.getAncestorsByUuid(destUuid, true) : new ArrayList<>();
		List names = new ArrayList<>();
		Set types = new HashSet<>();
		for (Task task : tasks) {
			if (ancestors.contains(task)) return true;
			if (taskStore.hasMatchingTask(destUuid, task.getName(), task.getTaskType(), task.getLocalId())) {
				names.add(task.getName());
				types.add(task.getTaskType());
			}
		}
		if (names.size() > 0) {
			// The label is "Folder" when only folders clash, "Element" when folders and other
			// types clash together, and "Task" otherwise; it is then passed to pluralize with the
			// clash count.
			String typeName = types.contains(TaskType.FOLDER) ? (types.size() > 1 ? "Element" : "Folder") : "Task";
			typeName = pluralize(typeName, names.size());
			MessageDialog.openError(tree.getShell(), "Failed to move " + typeName, typeName +
					" by the name of " + String.join(", ", names) + " already " +
					pluralize("exist", names.size()) + " at this level.");
			return true;
		}
		return false;
	}

	/**
	 * Not called by the constructor; it enables move-only drag and drop using a text transfer,
	 * handled by TaskDragSource and TaskDropTarget.
	 */
	public void enableDragAndDrop() {
		Transfer[] dndTypes = new Transfer[]{TextTransfer.getInstance()};
		viewer.addDragSupport(DND.DROP_MOVE, dndTypes, new TaskDragSource(this));
		viewer.addDropSupport(DND.DROP_MOVE, dndTypes, new TaskDropTarget(this, viewer));
	}

	@Override
	public void setState(boolean visible, boolean dataLoaded) {
		toolbar.toggle(visible, dataLoaded);
		toolbar.updateLayout();
	}

	/**
	 * Counts the visible tasks whose name contains the term, matching case exactly or ignoring it,
	 * and, under an active filter, whose type is in that filter. Matches are only counted; the
	 * selection is cleared and an empty selection is reported.
	 */
	@Override
	public int search(String term, boolean casePreserved, boolean matchWhole) {
		List matched = new ArrayList();
		for (Task task : (List<Task>) visibleItems) {
			if (casePreserved ? StringUtils.contains(task.getName(), term) : StringUtils.containsIgnoreCase(task.getName(), term)) {
				if (filterNames == null || filterNames.contains(task.getTaskType()))
					matched.add(task);
			}
		}
		viewer.setSelection(StructuredSelection.EMPTY);
		onSelectionChanged.accept(Collections.emptyList());
		return matched.size();
	}

	@Override
	public void reset() {
		toolbar.clearFindText();
	}

	@Override
	public boolean hasItem(int idx) {
		return true;
	}

	@Override
	public void clear() {
		viewer.setSelection(StructuredSelection.EMPTY);
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void selectAll() {

	}

	@Override
	public void copy() {

	}

	@Override
	public boolean canPaste() {
		return toolbar.hasFindText();
	}

	@Override
	public boolean canSelectAll() {
		return tree.isDisposed();
	}

	@Override
	public String getFilter() {
		return "";
	}

	@Override
	public void attachMenu(Menu menu) {
		toolbar.addMenuItems(menu);
	}

	/**
	 * Reports the number of visible tasks, or 0 before the first filter is applied.
	 */
	@Override
	public int getDefaultIndex() {
		return visibleItems != null ? visibleItems.size() : 0;
	}

	/**
	 * The flag is ignored; the tree is only refreshed and redrawn.
	 */
	@Override
	public void setEditable(boolean editable) {
		viewer.refresh();
		tree.redraw();
	}

	@Override
	public boolean isEditable() {
		return toolbar.isActive();
	}
}
