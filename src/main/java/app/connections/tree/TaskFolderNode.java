package app.connections.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.task2.Task;
import app.task2.TaskManager;
import t3.utils.gui.icons.GuiIcon;

/**
 * Container node for tasks.
 */
public class TaskFolderNode extends ContainerElement implements NodeVisitable {
    protected final Map taskNodes = new LinkedHashMap();

    public TaskFolderNode(final FolderNode parent) {
        super(parent);
    }

    private List<Task> loadTasks() {
        if (isTopLevel()) {
            // Only a top-level folder lists tasks, those in the root folder. A shared folder
            // always stays empty.
            return TaskManager.getInstance().getTasksInFolder(null);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void load() {
        taskNodes.clear();

        // Each task keys its node, and insertion order is kept.
        loadTasks().forEach(task -> taskNodes.put(task, new QueryNode(task, this)));
    }

    @Override
    public String getName() {
        String tag = isTopLevel() ? "My" : "Shared";
        // The count reflects the last load(), e.g. "My tasks (4)".
        return tag + " tasks (" + taskNodes.size() + ")";
    }

    @Override
    public GuiIcon getIcon() {
        return GuiIcon.FolderTasks;
    }

    @Override
    public Collection getChildNodes() {
        return taskNodes.values();
    }

    /**
     * Checks if a node is a supported child node.
     *
     * @param node Node to be checked.
     * @return true if the child node is supported (i.e. a query node), otherwise false.
     */
    @Override
    public boolean matches(final TreeNode node) {
        return node instanceof QueryNode;
    }

    @Override
    public void accept(final ElementVisitor visitor) {
        visitor.visit(this);
    }
}
