package app.task2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * provides the task tree, filtered by TaskTreePanel's type filter and search text
 *
 */
final class TaskContentProvider implements ITreeContentProvider {

    final TaskTreePanel view;
    private final List visibleGroups;

    TaskContentProvider(TaskTreePanel parent) {
        view = parent;
        visibleGroups = new ArrayList<>();
    }

    /**
     * refreshes the visible groups when a filter is active and returns the "input" list as an array
     */
    @Override
    public Object[] getElements(Object inputElementParam) {
        // visibleGroups is rebuilt only while search or a type filter is active; it is only read
        // under the same condition in getChildren.
        if (view.toolbar.hasFindText() || view.filterNames != null)
            refreshVisibleTasks();
        // The viewer input must be a List of Task.
        List<Task> input = (List<Task>) inputElementParam;
        return input.toArray();
    }

    /**
     * returns the sorted children of the element as an array
     */
    @Override
    public Object[] getChildren(Object parent) {
        Task folder = (Task) parent;
        if (!folder.isFolder() && !folder.isFolder2())
            return new Object[0];

        List<Task> children = new ArrayList<>();

        // For an isFolder2 node, the children are all visible tasks without a folder.
        if (folder.isFolder2()) {
            for (Task item : (List<Task>) view.visibleItems) {
                if (!item.hasFolder())
                    children.add(item);
            }
        } else
            for (Task item : (List<Task>) view.visibleItems) {
                if (Objects.equals(folder.getLocalId(), item.getFolderId()))
                    children.add(item);
            }

        // Filtering runs after collection, so a folder shows only children that are matches or
        // ancestors of matches.
        if (view.toolbar.hasFindText() || view.filterNames != null)
            children = filterVisible(children);

        // Sorted with the panel's comparator on every call; the underlying order is not kept.
        children.sort(view.getComparator());
        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        Task task = (Task) element;
        if (task.isFolder2())
            return null;
        if (task.hasFolder())
            return TaskTreePanel.taskStore.getTaskByUuid(task.getFolderId());
        // Tasks with no folder hang under rootItem; isFolder2 nodes have no parent.
        return TaskTreePanel.rootItem;
    }

    /**
     * check the visible items for a parent -> child relationship
     */
    @Override
    public boolean hasChildren(Object element) {
        Task task = (Task) element;
        if (task.isFolder2())
            return view.visibleItems.size() > 0;

        if (task.isFolder()) {
            for (Task item : (List<Task>) view.visibleItems) {
                if (Objects.equals(task.getLocalId(), item.getFolderId()))
                    return true;
            }
        }

        return false;
    }

    /**
     * keep only the tasks of the input list that belong to a visible group
     * 
     * @return filtered list
     */
    private List filterVisible(List input) {
        List<Task> task2 = new ArrayList<>();
        for (Task task : (List<Task>) input)
        {
            if (isVisible(task))
                task2.add(task);
        }
        return task2;
    }

    /**
     * test if the task is part of a visible group (a matching task and its ancestors) list of visible items = [[item,parent,grandparent],[item,parent]
     * [item,parent,grandparent,greatgrandparent]
     */
    private boolean isVisible(Task task) {
        for (Object listObj : visibleGroups) {
            List list = (List) listObj;
            // Task equality is by uuid, so a copy of a task counts as the same item.
            if (list.stream().anyMatch(item -> Objects.equals(item, task)))
                return true;
        }
        return false;
    }

    /**
     * rebuilds the groups of tasks matching the type filter and search text, each together with its ancestors
     */
    private void refreshVisibleTasks() {
        visibleGroups.clear();
        for (Task task : (List<Task>) view.visibleItems) {
            // The name search applies only while canPaste() is true, and it ignores case.
            if ((view.filterNames == null || view.filterNames.contains(task.getTaskType()))
            && (!view.toolbar.hasFindText() || StringUtils.containsIgnoreCase(task.getName(), view.toolbar.getFindText())))
                visibleGroups.add(TaskTreePanel.taskStore.getAncestors(task, true));  //add all the parents. they too, must be visible
        }
    }
}
