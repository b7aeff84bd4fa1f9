/*
 * Dock tab that hosts the local task tree. Construction lays out the tab, obtains the
 * LocalTasksTab through findOrCreate, and registers a refresh hook with AppWindow that is removed
 * when the tab is disposed. Every refresh path ends in the tree's refresh3, and captureState
 * delegates to saveState.
 */
package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.task2.Task;
import app.utils.Refreshable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.dock.tabs.BaseComposite;

public class TasksTab extends BaseComposite implements Refreshable {
    private LocalTasksTab taskTree = null;
    private static final String TAB_ID = "TasksTab";

    public static TasksTab create(Composite parent) {
        TasksTab tab = new TasksTab(parent);
        tab.activate();
        return tab;
    }

    public TasksTab(Composite parent) {
        super(parent, SWT.NONE);
        configureLayout(this);
        // The hook is kept in one local so that the dispose listener removes the same object that
        // was registered.
        Runnable runnable = this::refreshTree;
        AppWindow.getInstance().addRefreshHook(runnable);
        addDisposeListener(e -> AppWindow.getInstance().removeRefreshHook(runnable));
    }

    public TasksTab(TasksTabState state, KeyValues kvs) {
        // The parent comes from the key-value set under "parent", and controls are captured after
        // normal construction.
        this((Composite) kvs.get("parent"));
        captureControls();
    }

    @Override
    public boolean canClose() {
        // Always reports that this tab cannot be closed.
        return false;
    }

    public void configureLayout(Composite parent) {
        parent.setLayoutData(LayoutDataBuilder.createHorizontal().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        parent.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
        // taskTree is assigned during construction, so the later methods use it without a null
        // check.
        taskTree = LocalTasksTab.findOrCreate(this);
    }

    public void selectItem(Task task) {
        taskTree.selectTask(task);
    }

    public void reload() {
        taskTree.refresh3();
    }

    public void refreshTree() {
        taskTree.refresh3();
    }

    @Override
    public void refresh() {
        refreshTree();
    }

    public LocalTasksTab getTree() {
        return taskTree;
    }

    public TasksTabState saveState() {
        TasksTabState state = new TasksTabState();
        state.accept(taskTree);
        restoreControls(state);
        return state;
    }

    @Override
    public AppState captureState() {
        return saveState();
    }
}
