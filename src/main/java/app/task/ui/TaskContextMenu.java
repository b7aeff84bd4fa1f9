/*
 * Fills a task tree's context menu from scratch each time it is shown, so every item's state
 * follows the current selection. menuShown disposes the old items and reads the owner's selected
 * tasks. It then adds the Run, creation, edit, rename, duplicate, delete and scheduling items,
 * each enabled from flags computed over that selection and wired to a small listener that calls
 * back into the owning LocalTasksTab. Finally it hands the menu to the tree view and, when
 * containers are selected, appends expand and collapse entries that act directly on the
 * TreeViewer.
 */
package app.task.ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import app.task2.Task;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.widgets.TreeSelectionUtil;

@SuppressWarnings("unchecked")
class TaskContextMenu extends MenuAdapter{

	/**
	 * menu is the widget being refilled; owner supplies the selection, icons and tree view, and
	 * every item's listener acts on it.
	 */
	final Menu menu;
	final LocalTasksTab owner;
	
	TaskContextMenu(LocalTasksTab owner,Menu menu){
		this.owner=owner;
		this.menu=menu;
	}
	
	@Override
	public void menuShown(MenuEvent event) {
		
		// All existing items are disposed first; without this step, each showing would append
		// another full copy of the items.
		MenuItem[] items=menu.getItems();
		for(MenuItem item:items){
			item.dispose();
		}
		
		// With nothing selected the method returns after the disposal, so the menu opens with no
		// items at all.
		List<Task> selection=owner.getSelectedTasks();
		if(owner.getSelectedTasks().isEmpty()){
			return;
		}
		
		// Any match sets a flag: folderInSelection uses isFolder and builtInTaskInSelection uses
		// isFolder2. For example, selecting one plain task and one folder sets multipleSelection
		// and folderInSelection, which disables New folder, Rename, Edit, Duplicate, Schedule and
		// Unschedule.
		boolean folderInSelection=selection.stream().anyMatch(Task::isFolder);
		boolean builtInTaskInSelection=selection.stream().anyMatch(Task::isFolder2);
		boolean multipleSelection=selection.size()>1;
		// This flag is read from the owner rather than computed from the selection list here.
		boolean containsRemoteCode=owner.hasRunnableTask();
		
		ActionMenuItem runTaskItem=new ActionMenuItem(menu,SWT.NONE);
		runTaskItem.setText("Run");
		runTaskItem.setImage(LocalTasksTab.runIcon);
		ShortcutBinder.setMenuAccelerator(runTaskItem,ShortcutAction2.TASKS_RUN_TASK);
		runTaskItem.addSelectionListener(new ControllerSelectionListener(this));
		// Run needs the owner to report a runnable task and needs no selected item matching
		// isFolder2.
		runTaskItem.setEnabled(!builtInTaskInSelection && containsRemoteCode);
		
		new MenuItem(menu, SWT.SEPARATOR);
		ActionMenuItem createFolderItem=new ActionMenuItem(menu,SWT.NONE);
		createFolderItem.setText("New folder");
		createFolderItem.setImage(LocalTasksTab.newFolderIcon);
		ShortcutBinder.setMenuAccelerator(createFolderItem,ShortcutAction2.TASKS_CREATE_FOLDER);
		createFolderItem.addSelectionListener(new FirstSelectionAdapter(this));
		// New folder is offered only when exactly one item is selected.
		createFolderItem.setEnabled(!multipleSelection);
		
		ActionMenuItem createTaskItem=new ActionMenuItem(menu,SWT.NONE);
		createTaskItem.setText("New Task");
		createTaskItem.setImage(LocalTasksTab.addIcon);
		ShortcutBinder.setMenuAccelerator(createTaskItem,ShortcutAction2.TASKS_CREATE_TASK);
		// New Task has no enabling rule, so it is enabled whenever the menu has items.
		createTaskItem.addSelectionListener(new ResetSelectionListener(this));
		
		ActionMenuItem editItem=new ActionMenuItem(menu,SWT.NONE);
		editItem.setText("Edit...");
		editItem.setImage(LocalTasksTab.editIcon);
		ShortcutBinder.setMenuAccelerator(editItem,ShortcutAction2.TASKS_EDIT_TASK);
		editItem.addSelectionListener(new RefreshTasksListener(this));
		editItem.setEnabled(!folderInSelection && !builtInTaskInSelection);
		
		ActionMenuItem renameItem=new ActionMenuItem(menu,SWT.NONE);
		renameItem.setText("Rename");
		renameItem.setImage(LocalTasksTab.renameIcon);
		ShortcutBinder.setMenuAccelerator(renameItem,ShortcutAction2.TASKS_RENAME_TASK);
		renameItem.addSelectionListener(new IntelliShellSelectionListener(this));
		// Rename needs exactly one selected task, none of them matching isFolder2.
		renameItem.setEnabled(owner.getSelectedTasks().size()==1 && !builtInTaskInSelection);
		
		ActionMenuItem cloneItem=new ActionMenuItem(menu,SWT.NONE);
		cloneItem.setImage(LocalTasksTab.duplicateIcon);
		cloneItem.setText("Duplicate");
		ShortcutBinder.setMenuAccelerator(cloneItem,ShortcutAction2.TASKS_CLONE_TASK);
		cloneItem.addSelectionListener(new DuplicateSelectionAdapter(this));
		cloneItem.setEnabled(!folderInSelection && !builtInTaskInSelection);
		
		ActionMenuItem removeItem=new ActionMenuItem(menu,SWT.NONE);
		removeItem.setText("Delete");
		removeItem.setImage(LocalTasksTab.removeIcon);
		ShortcutBinder.setMenuAccelerator(removeItem,ShortcutAction2.GENERAL_REMOVE_ITEM);
		removeItem.addSelectionListener(new DeleteTasksListener(this));
		// Delete stays enabled for folders and for multiple selections; only an isFolder2 match
		// disables it.
		removeItem.setEnabled(!builtInTaskInSelection);
		
		new MenuItem(menu,SWT.SEPARATOR);
		ActionMenuItem scheduleItem=new ActionMenuItem(menu,SWT.NONE);
		scheduleItem.setText("Schedule");
		scheduleItem.setImage(LocalTasksTab.scheduleIcon);
		ShortcutBinder.setMenuAccelerator(scheduleItem,ShortcutAction2.TASKS_SCHEDULE_TASK);
		scheduleItem.addSelectionListener(new ReviewSelectionListener(this));
		scheduleItem.setEnabled(!folderInSelection && !builtInTaskInSelection);
		
		ActionMenuItem unscheduleItem=new ActionMenuItem(menu,SWT.NONE);
		unscheduleItem.setText("Unschedule");
		unscheduleItem.setImage(LocalTasksTab.unscheduleIcon);
		ShortcutBinder.setMenuAccelerator(unscheduleItem,ShortcutAction2.TASKS_UNSCHEDULE_TASK);
		unscheduleItem.addSelectionListener(new ForwardActionListener(this));
		// Besides the folder checks, at least one selected task needs a non-null schedule; for
		// example, two tasks of which one is scheduled enable Unschedule.
		unscheduleItem.setEnabled(owner.getSelectedTasks().stream().anyMatch(entry -> entry.getSchedule()!=null) && !folderInSelection && !builtInTaskInSelection);
		
		
		// The filled menu is handed to the tree view before the expand and collapse entries are
		// appended.
		owner.treeView.attachMenu(menu);
		
		boolean containerInSelection=selection.stream().anyMatch(Task::isContainer);
		boolean compositeInSelection=selection.stream().anyMatch(Task::isComposite);
		
		// Expand and collapse entries appear only when some selected item is a container, after a
		// separator that MenuUtil adds if needed.
		if(containerInSelection){
			
			MenuUtil.addSeparatorIfNeeded(menu);
			
			TreeViewer viewer = owner.treeView.getViewer();
			
			if(!multipleSelection){
				
				Task current=selection.get(0);
				
				// current and expanded are captured when the menu is shown, so the item toggles
				// from that state: chosen while the node is expanded, it collapses it, and the
				// reverse.
				boolean expanded=viewer.getExpandedState(current);
				
				ITreeContentProvider contentProvider = owner.treeView.getContentProvider();
				// The recursive item is offered only if at least one direct child has children of
				// its own; a node whose children are all leaves gets only the single-level toggle.
				boolean hasExpandableChildren=Arrays.stream(contentProvider.getChildren(current)).anyMatch(contentProvider::hasChildren);
				
				// Expand/collapse node
				
				ActionMenuItem expandItem=new ActionMenuItem(menu,SWT.NONE);
				expandItem.setText(expanded ? "&Collapse" : "&Expand");
				expandItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> viewer.setExpandedState(current, !expanded)));
				
				ShortcutBinder.setMenuAccelerator(expandItem,expanded ? ShortcutAction2.GENERAL_COLLAPSE : ShortcutAction2.GENERAL_EXPAND);
				
				if(hasExpandableChildren){
					
					// Expand/collapse node recursively
					
					ActionMenuItem expandRecursivelyItem=new ActionMenuItem(menu,SWT.NONE);
					expandRecursivelyItem.setText(expanded ? "&Collapse recursively" : "&Expand recursively");
					// The direction is fixed by expanded as captured at show time, and the call
					// passes the viewer with true to TreeSelectionUtil.
					expandRecursivelyItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
						if(expanded){
							TreeSelectionUtil.collapseSelection(viewer, true);
						}
						else{
							TreeSelectionUtil.expandSelection(viewer, true);
						}
					}));
					
					ShortcutBinder.setMenuAccelerator(expandRecursivelyItem,expanded ? ShortcutAction2.GENERAL_COLLAPSE_RECURSIVELY : ShortcutAction2.GENERAL_EXPAND_RECURSIVELY);
				}
			}
			
			// Expand all and Collapse all act on the whole viewer and are added whenever a
			// composite is in the selection, whether one item or several are selected.
			if(compositeInSelection){
				
				// Expand/collapse all folders
				
				ActionMenuItem expandAllItem=new ActionMenuItem(menu,SWT.NONE);
				expandAllItem.setText("&Expand all folders");
				expandAllItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> viewer.expandAll()));
				ShortcutBinder.setMenuAccelerator(expandAllItem,ShortcutAction2.GENERAL_EXPAND_ALL);
				
				ActionMenuItem collapseAllItem=new ActionMenuItem(menu,SWT.NONE);
				collapseAllItem.setText("&Collapse all folders");
				collapseAllItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> viewer.collapseAll()));
				ShortcutBinder.setMenuAccelerator(collapseAllItem,ShortcutAction2.GENERAL_COLLAPSE_ALL);
			}
		}
	}
}
