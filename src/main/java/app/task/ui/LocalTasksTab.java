/*
 * Builds a panel that shows local tasks in a tree with a toolbar, a context menu and keyboard
 * shortcuts. It runs, edits, renames, duplicates, deletes, schedules and unschedules the selected
 * tasks through the TaskManager and TaskScheduler singletons. Every action reads the current
 * selection from the tree panel, and updateToolItemStates recomputes toolbar enablement from that
 * selection. Bulk changes go through runSilently, so the tree panel handles them as one batch.
 * saveState records the sort column and direction, and the state-restoring constructor reapplies
 * them; findOrCreate tries that restore first.
 */
package app.task.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.AppWindow;
import app.task2.ComparisonTask;
import app.task2.InputDialogs;
import app.task2.TaskManager;
import app.task2.Task;
import app.task2.TaskPanelSettings;
import app.task2.TaskScheduler;
import app.task2.TaskSchedule;
import app.task2.TaskTreePanel;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.connections.ConnectionChangeListener;
import app.utils.docsview.tableview.SortOrder;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.datefilter.StringEscaper;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class LocalTasksTab extends Composite implements StatefulObject{
	
	/**
	 * Each icon is fetched once for the class and shared by every tab instance.
	 */
	static final Image runIcon = IconRegistry2.getIcon(GuiIcon.TasksRun);
	static final Image addIcon = IconRegistry2.getIcon(GuiIcon.TasksAdd);
	static final Image editIcon = IconRegistry2.getIcon(GuiIcon.TasksEdit);
	static final Image renameIcon = IconRegistry2.getIcon(GuiIcon.TasksRename);
	static final Image removeIcon = IconRegistry2.getIcon(GuiIcon.TasksRemove);
	static final Image duplicateIcon = IconRegistry2.getIcon(GuiIcon.Duplicate);
	static final Image scheduleIcon = IconRegistry2.getIcon(GuiIcon.TasksSchedule);
	static final Image unscheduleIcon = IconRegistry2.getIcon(GuiIcon.TasksUnschedule);
	static final Image newFolderIcon = IconRegistry2.getIcon(GuiIcon.NewBookmarkFolder);
	private ToolItem runItem;
	private ToolItem editItem;
	private ToolItem renameItem;
	private ToolItem duplicateItem;
	private ToolItem deleteItem;
	private ToolItem scheduleItem;
	private ToolItem unscheduleItem;
	private ToolItem newFolderItem;
	private ToolItem newTaskItem;
	/**
	 * Created in buildTreeView. Most methods read the selection through this field, so it must
	 * exist before updateToolItemStates runs.
	 */
	TaskTreePanel treeView;
	/**
	 * Used as the prefix of the key passed with the duplicate confirmation.
	 */
	private static final String TAB_NAME = "LocalTasksTab";
	


	/**
	 * Asks StatefulObject to rebuild a tab keyed by this parent. If that returns null, a fresh tab
	 * is built instead, and only a freshly built tab has activate called on it.
	 */
	public static LocalTasksTab findOrCreate(Composite parent) {
		KeyValues keyValues = new KeyValues("parent", parent);
		LocalTasksTab output = (LocalTasksTab) StatefulObject.instantiateByKey(LocalTasksTab.class, keyValues);
		if (output == null) {
			output = new LocalTasksTab(parent);
			output.activate();
		}

		return output;
	}

	/**
	 * Builds the widgets, then subscribes one listener to two change sources so the tree's status
	 * icons follow connection and folder changes.
	 */
	public  LocalTasksTab (Composite parent) {
		super(parent, 0);
		buildLayout();
	
		
		

		// The icon refresh is posted asynchronously to the display thread rather than run inside
		// the notification itself.
		ConnectionChangeListener changeNotifier = () -> {
			SwtUtils.asyncExecOnDisplay(this.treeView::refreshStatusIcons);
		};
		ConnectionManager2.getInstance().getResourceCache().addListener(changeNotifier);
		SqlConnectionManager.getInstance().getFolderProvider().addListener(changeNotifier);
		// The same listener instance is removed when the tab is disposed. Without this, both
		// sources would keep scheduling refreshes for a disposed tree.
		addDisposeListener(e -> {
			ConnectionManager2.getInstance().getResourceCache().removeListener(changeNotifier);
			SqlConnectionManager.getInstance().getFolderProvider().removeListener(changeNotifier);
		});


	}
	
	
	
	/**
	 * Restores a tab from saved state. The parent comes from keyValues, and the saved sort is
	 * reapplied after the normal build.
	 */
	public LocalTasksTab (LocalTasksTabState prevState, KeyValues keyValues) {
		this((Composite) keyValues.get("parent"));
		captureControls();
		String uniqueKey = (String) prevState.get("sortColumn");
		// If no sort was saved, the key is null, no column's key equals it, and the tree keeps its
		// default order.
		TreeColumn column  = Arrays.stream(this.treeView.getTree().getColumns()).filter(col -> col.getData("uniqueKey").equals(uniqueKey)).findFirst().orElse(null);
		if (column != null) {
			this.treeView.setSortMode(column, SortOrder.fromName((String) prevState.get("sortDirection")));
			this.treeView.sortByColumn(column);
		}
	}

	/**
	 * The toolbar is built before the tree view because buildTreeView ends in refresh3. refresh3
	 * calls updateToolItemStates, which needs every tool item to exist.
	 */
	private void buildLayout() {
		this.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		this.setLayout(GridLayoutBuilder.withoutSpacing().build());
		
	
		//creates a composite to house the top toolbar
		Composite toolbarBox = new Composite(this, 0);
		toolbarBox.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		toolbarBox.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8,5).build());
		
		ToolBar toolbar = (ToolBar)WidgetFactory2.toolBarFactory.createWidget(toolbarBox);
		toolbar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.FILL).grab(true, false).build());
		

		newTaskItem = new ToolItem(toolbar, SWT.PUSH);
		newTaskItem.setImage(addIcon);
		newTaskItem.setText("New Task");
		newTaskItem.addSelectionListener(new ReloadTasksListener(this));

		newFolderItem = new ToolItem(toolbar, SWT.PUSH);
		newFolderItem.setImage(newFolderIcon);
		newFolderItem.setText("New folder");
		newFolderItem.addSelectionListener(new FirstSelectionListener(this));

		SwtUtils.getToolBarSections(toolbar);

		this.runItem = new ToolItem(toolbar, SWT.PUSH);
		runItem.setImage(runIcon);
		runItem.setText("Run");
		runItem.addSelectionListener(new ShowSelectionAdapter(this));

		this.editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setImage(editIcon);
		editItem.setText("Edit");
		editItem.addSelectionListener(new SecondSelectionListener(this));

		this.renameItem = new ToolItem(toolbar, SWT.PUSH);
		renameItem.setImage(renameIcon);
		renameItem.setText("Rename");
		renameItem.addSelectionListener(new HideSelectionAdapter(this));

		this.duplicateItem = new ToolItem(toolbar, SWT.PUSH);
		duplicateItem.setImage(duplicateIcon);
		duplicateItem.setText("Duplicate");
		duplicateItem.addSelectionListener(new DuplicateTasksListener(this));

		this.deleteItem = new ToolItem(toolbar, SWT.PUSH);
		deleteItem.setImage(removeIcon);
		deleteItem.setText("Delete");
		deleteItem.addSelectionListener(new ExportSelectionListener(this));

		this.scheduleItem = new ToolItem(toolbar, SWT.PUSH);
		scheduleItem.setImage(scheduleIcon);
		scheduleItem.setText("Schedule");
		scheduleItem.addSelectionListener(new CallbackSelectionListener(this));

		this.unscheduleItem = new ToolItem(toolbar, SWT.PUSH);
		unscheduleItem.setImage(unscheduleIcon);
		unscheduleItem.setText("Unschedule");
		unscheduleItem.addSelectionListener(new CollectionActionListener(this));

		SwtUtils.createSeparator(this);

		
		buildTreeView(this);
		
	
		// Sets the initial enabled states now that the tree, and so the selection, exists.
		updateToolItemStates();
		pack(true);
	}

	/**
	 * Recomputes each tool item's enabled state from the current selection. It runs through the
	 * tree panel's callback and from refresh3.
	 */
	private void updateToolItemStates() {
		List<Task> selectedTasks = getSelectedTasks();
		boolean hasSelection = !selectedTasks.isEmpty();
		// True when any selected task has a schedule; this is what allows Unschedule.
		boolean hasComposite =
				selectedTasks.stream().anyMatch(item -> item.getSchedule() != null);
		boolean hasFolder = selectedTasks.stream().anyMatch(Task::isFolder);
		boolean hasProject = selectedTasks.stream().anyMatch(Task::isFolder2);
		// True when more than one item is selected. Rename and New folder need this to be false,
		// so together with hasSelection both require exactly one selected item.
		boolean enableRename = selectedTasks.size()>1;
		// Run also needs a non-folder task somewhere under the selection, which hasRunnableTask
		// searches for.
		boolean hasRunnableItem = hasRunnableTask();
		
		this.runItem.setEnabled(hasSelection  && !hasProject && hasRunnableItem);
		this.editItem.setEnabled(hasSelection && !hasFolder && !hasProject);
		this.renameItem.setEnabled(hasSelection && !enableRename && !hasProject);
		this.duplicateItem.setEnabled(hasSelection && !hasFolder && !hasProject);
		this.deleteItem.setEnabled(hasSelection && !hasProject);
		this.scheduleItem.setEnabled(hasSelection && !hasFolder && !hasProject);
		this.unscheduleItem.setEnabled(hasComposite && !hasFolder && !hasProject);
		this.newFolderItem.setEnabled(hasSelection && !enableRename);
		
	}
	final List<Task> getSelectedTasks() {

		return this.treeView.getSelectedItems();

	}
	/**
	 * Returns false as soon as one selected task fails the license check, is composite, or is a
	 * folder. An empty selection returns true.
	 */
	private boolean isSelectionRunnable() {
		for (Task item : getSelectedTasks()) {
			if (!item.canUseCurrentLicense() || item.isComposite() || item.isFolder()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * The new folder goes inside the first selected item if that item is a folder, otherwise into
	 * that item's folder. The parent id stays null when that task has no folder or when nothing is
	 * selected.
	 */
	public void addFolder() {
		UUID parentId = null;

		List<Task> selection = getSelectedTasks();
		if (!selection.isEmpty()) {
			Task selected = selection.get(0);
			if (selected.isFolder()) {
				parentId = selected.getLocalId();
			} else {
				if (selected.hasFolder()) {
					parentId = selected.getFolderId();
				}
			}
		}

		TextInputDialog dialog = new TextInputDialog(
				getShell(),
				"Add Task Folder",
				"Please enter your task folder name",
				"",
				InputDialogs.createFolderNameValidator(parentId));
		if (dialog.open() != Window.OK) {
			return;
		}

		String folderName = dialog.getValue();
		// Cancelling the dialog and entering a blank name both leave without creating anything.
		// Otherwise the name is trimmed and its whitespace escaped before it is used.
		if (StringUtils.isBlank(folderName)) {
			return;
		}
		folderName = StringEscaper.WHITESPACE_ESCAPER.escape(folderName.trim());

		try {
			TaskManager.getInstance().createFolder(parentId, folderName);
		} catch (IOException e) {
			// The error dialog is posted asynchronously to the display thread.
			SwtUtils.asyncExecOnDisplay(() ->
					MessageDialogs.showError(getShell(), "Failed to create folder", e.getMessage()));
		}
	}

	public void newTask() {
		AppWindow.showTabDialog(getShell());
	}

	/**
	 * Acts only when exactly one item is selected, and a null name from the prompt also stops
	 * here.
	 */
	public void renameTask() {
		List<Task> selection  = getSelectedTasks();
		if (selection.size() != 1){ 
			return;
		}
		Task selectedTask = selection.get(0);

		String newName = InputDialogs.promptNewName(selectedTask, getShell());
		if (newName == null) {
			return;
		}
		
		
		applyRename(selectedTask, newName);

	}

	/**
	 * removeNestedTasks first filters the selection. Each selected folder is then replaced by all
	 * of its descendants, and every folder is dropped from the flat list. Example: selecting
	 * folder F, which holds tasks A and B, plus task C outside it gives the list A, B, C.
	 */
	final void  runTasks() {

		List<Task> selection = TaskManager.getInstance().removeNestedTasks(getSelectedTasks());
		List<Task> flat = new ArrayList<>();

		for (Task item : selection) {
			if (item.isFolder()) {
				flat.addAll(TaskManager.getInstance().getAllDescendants(item.getLocalId()));
			}
			else {
				flat.add(item);
			}
		}
		// Descendant lists may include sub-folders, so they are removed here and only tasks
		// remain.
		flat.removeIf(Task::isFolder);

		// Running is all or nothing: if any task fails canRun, none of them runs. In that case,
		// when every task may use the trial license, each task's validation errors are shown in a
		// warning; otherwise nothing is shown.
		if (flat.stream().allMatch(Task::canRun)){
			flat.forEach(item -> {
				// This return skips only the current task; the loop moves on to the next one.
				if (!item.canExecute(getShell())) {
					return;
				}



				item.showLimitNotice(getShell());
				// Comparison tasks first set focus on the tab, then execute through the shell's
				// host execution context, while other tasks execute directly. Both paths pass
				// false and log the run to telemetry.
				if (item instanceof ComparisonTask) {
					setFocus();
					ExecutionContext ownerData = ExecutionContext.getHost(getShell());
					ComparisonTask comparison = (ComparisonTask) item;
					    comparison.executeComparisons(ownerData, false);
				} else {
					item.execute(false);
				}
				TelemetryLogger.INSTANCE.logTaskExecuted(item.getTaskType(), false);


			});
		}
		else {
			if (flat.stream().allMatch(Task::canUseTrialLicense)) {
				for (Task item : flat) {
					List<String> errors = item.getValidationErrors();
					if (errors != null && !errors.isEmpty()) {
						MessageDialogs.showWarning(getShell(), String.format("Task '%s' cannot be run", item.getName()), String.join("\n\n", errors) + "\n\nYou can still edit the task to fix the problem(s) above.");
					}
				}
			}
			return;
		}


	}

	/**
	 * Edits only when the whole selection passes isSelectionRunnable. Because an empty selection
	 * passes that check, the explicit empty check below is still needed.
	 */
	final void editTask() {
		if (!isSelectionRunnable()) {
			return;
		}

		List<Task> selection = getSelectedTasks();
		if (selection.isEmpty()) {
			return;
		}

		setFocus();

		ExecutionContext ownerData = ExecutionContext.getHost(getShell());
		// Each selected task is run against the same execution context.
		selection.forEach(item -> item.run(ownerData));
	}

	/**
	 * Duplicates the selection in three steps. An optional warning comes first, then a validation
	 * pass, then per-task copying inside one batch. Copy failures are collected, and all of them
	 * are reported together after the loop.
	 */
	final void duplicateTasks() {
		List<Exception> errors = new ArrayList<>();
		ArrayList<Task> newItems = new ArrayList<>();
		List<Task> selection = getSelectedTasks();

		boolean incrementalSelected = false;
		for (Task item : selection) {
			if (item.requiresFeature()) {
				incrementalSelected = true;
				break;
			}
		}
		// The scan stops at the first task that requires the feature, so only one confirmation is
		// asked no matter how many tasks need it.
		if (incrementalSelected) {
			boolean proceed = MessageDialogs.confirmOkCancelOnce(getShell(), "Duplicate tasks", "You have enabled incremental execution on one or more tasks in your selection.\n" +
			"Duplicating a task with incremental execution enabled will duplicate its configuration, but not its latest execution state.\n" +
			"Are you sure you want to proceed?", TAB_NAME + "::cloneTaskWithPylo");
			if (!proceed) {
				return;
			}
		}
		
		Map<String, List<Map>>scheduleData = new HashMap<>();
		// A single invalid task stops the whole duplication before any copy is made, and only that
		// task's errors are shown.
		for (Task item: selection) {
			List<String> validationErrors = item.getValidationErrors();
			if (validationErrors != null && !validationErrors.isEmpty()) {
				MessageDialogs.showWarning(getShell(), String.format("Task '%s' cannot be duplicated", item.getName()), String.join("\n\n", validationErrors));
				return;
			}
		}

		runSilently(()->{
			getSelectedTasks().forEach(task -> {
				try {
					Task newItem = TaskManager.getInstance().duplicateTask(task);
					newItems.add(newItem);
					
					// Schedule settings of scheduled originals are grouped by task type
					// description for telemetry. For example, two scheduled tasks of one type and
					// one of another give two keys, with lists of two and one entries.
					if (task.getSchedule() !=null) {
						String type = task.getTaskType().getDescription();
						Map scheduleSettings = task.getSchedule().getSettings();
						if (!scheduleData.containsKey(type)) {
							
							scheduleData.put(type, new ArrayList<Map>());
						}
						scheduleData.get(type).add(scheduleSettings);
					}
				} catch (Exception ex) {
					errors.add(ex);
				}
			});
		});

		// Selects the copies that were made, even when some duplications failed.
		treeView.selectItems(new ArrayList<Object>(newItems));

		if (!errors.isEmpty()) {
			MessageDialogs.showError(getShell(),
					"Failed to duplicate Task(s)",
					errors.stream()
							.map(Exception::toString)
							.collect(Collectors.joining("\n")));
		}
		// Telemetry is sent only when at least one duplicated task had a schedule.
		if (!scheduleData.isEmpty()){
			TelemetryLogger.INSTANCE.logTasksCloned(scheduleData);
		}
	}

	/**
	 * Asks for one confirmation covering the whole selection. A failing delete is recorded and the
	 * remaining items are still deleted, and all failures are shown in a single dialog.
	 */
	final void deleteTasks() {
		List<Task> selection = getSelectedTasks();

		boolean proceed = InputDialogs.confirmDelete(selection, getShell());
		if (!proceed) {
			return;
		}

		List<Exception> errors = new ArrayList<>();
		runSilently(() -> {
			selection.forEach(item -> {
				try {
					TaskManager.getInstance().deleteTask(item);
				} catch (Exception ex) {
					errors.add(ex);
				}
			});
		});

		if (!errors.isEmpty()) {
			MessageDialogs.showError(getShell(),
					"Failed to delete task(s)",
					errors.stream()
							.map(Exception::toString)
							.collect(Collectors.joining("\n")));
		}
	}

	/**
	 * Hands the whole selection and the shell to TaskScheduler inside one batch.
	 */
	final void scheduleTasks() {
		runSilently(() -> TaskScheduler.INSTANCE.scheduleTasks(getSelectedTasks(), getShell()));
	}

	/**
	 * Clears and saves the schedule of each selected task. When more than one task is selected, a
	 * confirmation comes first.
	 */
	final void unscheduleTasks() {
		List<Task> selectedTasks = getSelectedTasks();
		if (selectedTasks.size() > 1) {
			String message = "This action will reset scheduling information for multiple tasks at once." +
					"\n\nAre you sure you wish to continue?";

			// Index 0 is the OK label in the button array, so any other result, including 1 for
			// Cancel, counts as declined.
			boolean confirmed =
					MessageDialogs.showRememberedMessage(
							getShell(),
							"Unschedule Tasks",
							message,
							MessageDialog.CONFIRM,
							"tasks_unschedule_multiple",
							new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
							0, 1) == 0;

			if (!confirmed) {
				return;
			}
		}

		// The schedule is cleared in memory before the save. A failed save shows its own error
		// dialog for that task and does not stop the loop.
		runSilently(() -> getSelectedTasks().forEach(item -> {
			item.setSchedule((TaskSchedule) null);
			try {
				TaskManager.getInstance().saveTask(item);
			} catch (Exception ex) {
				MessageDialogs.showError(getShell(), "Failed to save task", "The task was not saved.", ex);
			}
		}));
	}

	/**
	 * Breadth-first search below the selection for any item that is neither kind of folder; both
	 * kinds of folder are expanded through getChildren. Example: a selected folder holding only an
	 * empty sub-folder gives false, and one holding a task gives true. An empty selection gives
	 * false.
	 */
	final boolean hasRunnableTask() {
		Queue<Task> traversalQueue = new LinkedList<>(TaskManager.getInstance().removeNestedTasks(getSelectedTasks()));


		while(!traversalQueue.isEmpty()) {
			Task current = traversalQueue.poll();
			if (current.isFolder() || current.isFolder2()) {
				List<Task> children = TaskManager.getInstance().getChildren(current.getLocalId());
				traversalQueue.addAll(children);
			} else {
				return true;
			}
		}

		return false;
	}
	
	
	
	/**
	 * Creates the tree panel with a callback that ignores its list and calls updateToolItemStates,
	 * and with saveOwnState as a second callback. It then adds the context menu, shortcuts,
	 * double-click editing and drag and drop.
	 */
	private void buildTreeView(Composite parent) {
		Composite treeViewBox = new Composite(parent, 0);
		treeViewBox.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		treeViewBox.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8,8).build());
		this.treeView = new TaskTreePanel(
				treeViewBox,
				true,
				TaskPanelSettings.of(250, 250, 200),
				list -> updateToolItemStates(),
				this::saveOwnState,
				true);

		Tree tree = treeView.getTree();

		Menu contextMenu = new Menu(tree);
		tree.setMenu(contextMenu);
		contextMenu.addMenuListener(new TaskContextMenu(this, contextMenu));
		registerActions();
		// A double-click edits the selection and then refreshes the viewer.
		this.treeView.getViewer().addDoubleClickListener(event -> {
			editTask();
			treeView.getViewer().refresh();
		});
		this.treeView.enableDragAndDrop();
		// refresh3 resets the filter and updates the tool items; the tree is then expanded to its
		// first level.
		refresh3();
		this.treeView.expandToLevel(1);
	}


	/**
	 * Binds keyboard actions to the tree. Bindings that have enabledWhen are gated on the current
	 * selection, while the others carry no condition here.
	 */
	private void registerActions() {
		ShortcutTable shortcuts = new ShortcutTable();

		shortcuts
				.forBinding(ShortcutAction2.TASKS_RUN_TASK)
				.enabledWhen(this::hasRunnableTask)
				.onAction(this::runTasks);

		shortcuts
				.forBinding(ShortcutAction2.TASKS_CREATE_TASK)
				.onAction(this::newTask);

		// Adding a folder by shortcut needs exactly one selected item, the same as the toolbar
		// button.
		shortcuts
				.forBinding(ShortcutAction2.TASKS_CREATE_FOLDER)
				.enabledWhen(() -> getSelectedTasks().size() == 1)
				.onAction(this::addFolder);

		shortcuts
				.forBinding(ShortcutAction2.TASKS_EDIT_TASK)
				.onAction(this::editTask);

		// Allowed for any selection without isFolder2 items, but renameTask itself still acts only
		// on a single selected item.
		shortcuts
				.forBinding(ShortcutAction2.TASKS_RENAME_TASK)
				.enabledWhen(() -> getSelectedTasks().stream().noneMatch(Task::isFolder2))
				.onAction(()->renameTask());

		shortcuts
				.forBinding(ShortcutAction2.TASKS_CLONE_TASK)
				.enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder() || task.isFolder2()))
				.onAction(this::duplicateTasks);

		shortcuts
				.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM)
				.onAction(this::deleteTasks);

		shortcuts
				.forBinding(ShortcutAction2.TASKS_SCHEDULE_TASK)
				.enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder() || task.isFolder2()))
				.onAction(this::scheduleTasks);

		shortcuts
				.forBinding(ShortcutAction2.TASKS_UNSCHEDULE_TASK)
				.enabledWhen(() -> getSelectedTasks().stream().noneMatch(task -> task.isFolder() || task.isFolder2()))
				.onAction(this::unscheduleTasks);


		shortcuts
				.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND)
				.onAction(this.treeView.getToolbar()::focusAndSelect);

		TreeViewer viewer = this.treeView.getViewer();
		shortcuts
				.forBinding(ShortcutAction2.GENERAL_EXPAND_ALL)
				.onAction(viewer::expandAll);

		shortcuts
				.forBinding(ShortcutAction2.GENERAL_COLLAPSE_ALL)
				.onAction(viewer::collapseAll);
		
		ShortcutListeners.attachKeyListeners(this.treeView.getTree(), shortcuts);


	}
    
    
    
    public void selectTask(Task item) {
    	this.treeView.selectItem(item);
    }
    
    /**
     * Runs the given work through the tree panel's runBatch. Duplicate, delete, schedule and
     * unschedule all wrap their changes in it.
     */
    public void runSilently (Runnable runnable) {
    	this.treeView.runBatch(runnable);
    	
    }
    
    
    /**
     * Does nothing on a disposed tab or while the tree panel reports that it is busy.
     */
    public void refresh3() {
		if (this.isDisposed()) {
			return;
		}
		if (this.treeView.isBusy()) {
			return;
		}

		this.treeView.resetFilter();
		updateToolItemStates();
	}

	
	    
		/**
		 * Skips null input and an unchanged name. The word folder or task is used only in the
		 * error title.
		 */
		private void applyRename(Task node, String newName) {
			if (node == null || newName == null || node.getName().equals(newName)) {
				return;
			}

			String type = node.isFolder() ? "folder" : "task";
			try {
				TaskManager.getInstance().renameTask(node, newName);
			} catch (IOException e) {
				SwtUtils.asyncExecOnDisplay(() ->
						MessageDialog.openError(getShell(), "Failed to rename " + type, e.getMessage()));
			}
		}

			public static String getSubordinateStateKey() {
				return "localTasksTab";
			}

			/**
			 * Stores the sort column's uniqueKey and the direction name only when a sort column is
			 * set. These are the same two keys the restoring constructor reads back.
			 */
			public LocalTasksTabState saveState() {
				LocalTasksTabState output =  new LocalTasksTabState();
				restoreControls(output);
				TreeColumn sortColumn = this.treeView.getTree().getSortColumn();
				if (sortColumn != null){
					output.put2("sortColumn",  sortColumn.getData("uniqueKey"));
					output.put2("sortDirection", this.treeView.getSortMode(sortColumn).getName());
				}
				return output;
			}

			/**
			 * Delegates to saveState, so both methods return the same state.
			 */
			@Override
			public AppState captureState() {
				return saveState();
			}
		
	}
