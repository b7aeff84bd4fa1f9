/*
 * Modal dialog that asks for a task name and a folder to save the task in. createDialogArea builds
 * the name field and a folder tree filtered to folders and the given task type. Tree selection
 * updates selectedFolder. The add-folder button and F2 renaming go through listener and
 * editing-support classes, which reach back into this dialog's package-visible fields. okPressed
 * validates the name and folder, resolves targetId and confirms overwrites before closing, while
 * cancelPressed deletes the folders created during the session.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task2.TaskManager;
import app.task2.Task;
import app.task2.TaskPanelSettings;
import app.task2.TaskTreePanel;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class TaskSaveDialog extends TrayDialog {
    /**
     * Starts as the constructor's name and is never null; when Save is pressed it is replaced by
     * the text box contents.
     */
    private String name = "";

    private FilterTextBox taskNameText;
    private ToolBar folderToolBar;
    private ToolItem addFolderItem;

    TaskTreePanel folderTree;
    /**
     * The last node selected in the tree. An empty selection leaves it unchanged, and it may be a
     * task rather than a folder.
     */
    Task selectedFolder;
    /**
     * Set only in okPressed: null when the selected node reports isFolder2, otherwise that node's
     * UUID.
     */
    UUID targetId;
    /**
     * Ids of folders made with the add-folder button while the dialog is open. cancelPressed
     * deletes them, while a successful save keeps them.
     */
    final List createdFolderIds = new ArrayList<>();

    private final TaskType taskType;

    public TaskSaveDialog(Shell shell, TaskType taskType, String initialName) {
        super(shell);
        this.taskType = taskType;
        name = Strings.nullToEmpty(initialName);
    }

    @Override
    public void create() {
        // The widgets exist only after super.create, so the name is filled in and focused
        // afterwards.
        super.create();
        initializeName();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().marginSize(10, 10).build());
        area.setLayoutData(LayoutDataBuilder.createVertical().grab(true, true).build());
        // A plain Return keeps its traversal, which in SWT activates the default Save button;
        // Ctrl+Return is left untouched.
        area.addTraverseListener(e -> {
            if(e.detail == SWT.TRAVERSE_RETURN && (e.stateMask & SWT.CONTROL) == 0) {
                e.doit = true;
            }
        });
        createNameSection(area);
        createLocationSection(area);

        // The separator is added to parent rather than area, so it sits next to the dialog area
        // instead of inside it.
        Label line2 = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData data2 = LayoutDataBuilder.createHorizontal().alignment(SWT.FILL,
                SWT.CENTER).grab(true, false).build();
        line2.setLayoutData(data2);
        return area;
    }

    public void createNameSection(Composite parent) {
        Label profileLabel = new Label(parent, SWT.NONE);
        GridData gdLA = LayoutDataBuilder.createHorizontal().alignment(SWT.LEFT, SWT.CENTER).span(2, 1).build();
        profileLabel.setLayoutData(gdLA);
        profileLabel.setText("Task name");
        profileLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        taskNameText = new FilterTextBox(parent, "");
        GridData taskNameLayoutData = LayoutDataBuilder.createHorizontal().alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build();
        taskNameText.setLayoutData(taskNameLayoutData);
        taskNameText.setText(name);

        Label line1 = new Label(parent, SWT.HORIZONTAL);
        GridData data1 = LayoutDataBuilder.createVertical().alignment(SWT.FILL,
                SWT.CENTER).span(2, 1).grab(true, false).build();
        line1.setLayoutData(data1);
    }

    private void createLocationSection(Composite parent) {
        Label locationLabel = new Label(parent, SWT.NONE);
        GridData gdL = LayoutDataBuilder.createHorizontal().alignment(SWT.LEFT, SWT.CENTER).span(2, 1).build();
        locationLabel.setLayoutData(gdL);
        locationLabel.setText("Task location");
        locationLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        folderToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(parent);
        GridData folderToolBarLayoutData = LayoutDataBuilder.createVertical().grab(true, false).build();
        folderToolBar.setLayoutData(folderToolBarLayoutData);

        addFolderItem = new ToolItem(folderToolBar, SWT.PUSH);
        addFolderItem.setText("&Add new folder");
        addFolderItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        // The listener receives parent so that it can lay this section out again after adding a
        // folder.
        addFolderItem.addSelectionListener(new AddFolderSelectionListener(this, parent));

        Composite treeArea = new Composite(parent, SWT.NONE);
        GridData treeLayoutData = LayoutDataBuilder.createVertical().grab(true, true).build();
        treeArea.setLayoutData(treeLayoutData);
        treeArea.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 5, 10).build());

        folderTree = new TaskTreePanel(treeArea, false, TaskPanelSettings.of(SwtUtils.scaleX(400), 0, 0),
                (Consumer<List<Object>>) s -> { if(!s.isEmpty()) selectedFolder = (Task) s.get(0);}, () -> {}, false);
        // Only folders and nodes of this dialog's task type stay visible.
        folderTree.applyFilter(Set.of(TaskType.FOLDER, taskType));
        folderTree.selectFirst();
        // Renaming applies only to the name column and starts with F2, through the editor
        // activation below.
        folderTree.getNameColumn().setEditingSupport(new FolderNameEditingSupport(this, folderTree.getViewer()));
        TreeViewerEditor.create(folderTree.getViewer(), null, new ColumnEditorActivation(folderTree.getViewer(),
                SWT.F2), 40);
        folderTree.expandToLevel(1);
    }

    /**
     * Returns "New folder" if no folder of that name exists under uuid, otherwise the first free
     * "New folder(n)". The pre-increment starts the count at 1, so when "New folder" and "New
     * folder(1)" are both taken the result is "New folder(2)".
     */
    final String uniqueFolderName(UUID uuid) {
        String folderName = "New folder";
        int i = 0;
        while(TaskManager.getInstance().hasMatchingTask(uuid, folderName, TaskType.FOLDER, null)) {
            folderName = "New folder(" + ++i + ")";
        }
        return folderName;
    }

    protected void initializeName() {
        // Skipped when the text box was never built or has been disposed.
        if(!SwtUtils.isWidgetDisposedOrNull(taskNameText)) {
            taskNameText.setText(TextUtils2.toStringOrEmpty(name));
            taskNameText.setFocus();
        }
    }

    /** TrayDialog overrides */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Windows shows Save before Cancel and other platforms show the reverse; Save is the
        // default button either way.
        if(Platform2.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Save task");
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // The superclass's computed size is replaced by fixed values scaled for the display.
        size.x = SwtUtils.scaleX(370);
        size.y = SwtUtils.scaleY(489);
        return size;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle shellBounds = getParentShell().getBounds();
        // Centres the dialog over its parent shell, with integer division truncating. For a parent
        // at x 100 that is 1000 wide, a 370-wide dialog gets x = (1000 - 370) / 2 + 100 = 415.
        int x = (shellBounds.width - initialSize.x) / 2 + shellBounds.x;
        int y = (shellBounds.height - initialSize.y) / 2 + shellBounds.y;
        return new Point(x, y);
    }

    @Override
    protected void okPressed() {
        // An absent text counts as empty and is rejected below.
        name = taskNameText.getOptionalText().orElse("");

        // Each failed check shows a warning and returns without calling super.okPressed, which
        // leaves the dialog open with the user's input.
        if(name.isEmpty()) {
            MessageDialogs.showWarning(getShell(), "Empty name", "Please choose a valid name for task.");
            return;
        }

        // Names of up to 125 characters are accepted; 126 are refused.
        if(name.length() > 125) {
            MessageDialogs.showWarning(getShell(), "Too Long", "Please choose a shorter name for task (Maximum 125 characters)");
            return;
        }

        // Reads as selectedFolder == null || (!isFolder && !isFolder2), because && binds tighter
        // than ||.
        if(selectedFolder == null || !selectedFolder.isFolder() && !selectedFolder.isFolder2()) {
            MessageDialogs.showWarning(getShell(), "No Folder Selection", "Please select a folder location to save task.");
            return;
        }

        if(selectedFolder.isFolder2()) {
            targetId = null;
        } else {
            targetId = selectedFolder.getUuid();
        }

        // If a task of the same name and type already exists at the target, the user must confirm.
        // Declining keeps the dialog open; accepting closes it with this name and target.
        if(TaskManager.getInstance().hasMatchingTask(targetId, name, taskType, null)) {
            if(!MessageDialogs.confirmOkCancel(getShell(), "Name already in use", String.format("A task of type %s and by the name of" +
                    " \"%s\" already exists at the current level. Do you want to overwrite it?", taskType.getDescription(), name))) {
                return;
            }
        }

        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Deletion is wrapped in a Runnable so that the task tree's runSilently can run it when
        // the tasks tab is open.
        var deleteFoldersRunnable = (Runnable) () -> {
            for(UUID uuid: (List<UUID>) createdFolderIds) {
                try {
                    TaskManager.getInstance().deleteTask(TaskManager.getInstance().getTaskByUuid(uuid));
                } catch (IOException e) {
                    // A failure is logged, and the loop continues with the remaining ids.
                    Logger.error(uuid.toString() + " task from the list of created folder was not found, or an error occurred while cancelling its creation.");
                }
            }
        };

        Pair finderTab = AppWindow.getInstance().findViewOfClass(TasksTab.class);
        if(finderTab != null) {
            TasksTab tab = (TasksTab) finderTab.getSecond();
            tab.getTree().runSilently(deleteFoldersRunnable);
        } else {
            deleteFoldersRunnable.run();
        }
        super.cancelPressed();
    }
    /** end of TrayDialog overrides */

    public String getName() {
        return name;
    }

    public UUID getTargetId() {
        // Null before OK is pressed, and also after a save into an isFolder2 node.
        return targetId;
    }
}
