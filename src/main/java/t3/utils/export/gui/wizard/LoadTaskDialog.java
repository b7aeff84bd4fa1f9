/*
 * A resizable dialog that lists tasks of one type in a load panel and hands back the task the user
 * picks. The panel reports every selection change to a listener, which stores the chosen task and
 * enables the Load button. Both the Load button and the panel's own load callback go through
 * load(), which closes the dialog with OK only when a task is selected and can run. After that,
 * callers read the result with getLoadedTask.
 */
package t3.utils.export.gui.wizard;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.task2.Task;
import app.task.ui.TaskType;
import app.utils.Platform2;
import t3.utils.export.source.LoadTaskPanel;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A dialog for loading a task.
 *
 */
public class LoadTaskDialog extends TrayDialog
{
    /**
     * Written by the selection listener and null whenever zero or several tasks are selected. It
     * is still readable after the dialog closes, which is how the result is returned.
     */
    private Task selectedTask;
    private final TaskType taskType;
    /**
     * Assigned in createButtonsForButtonBar; the selection listener toggles its enabled state.
     */
    private Button okButton;
    
    public LoadTaskDialog(Shell parentShell, TaskType taskType)
    {
        super(parentShell);
        this.taskType = taskType;
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .marginSize(0,0)
                .build());
        
        container.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true,true)
                .build());
        
        createTaskHeader(container);
        
        //handle the selection listener for the task load panel
        var selectionListener = (Consumer<List>)l -> 
        {
            if (l.size() != 1)
            {
                selectedTask = null;
                okButton.setEnabled(false);
            }
            else
            {
                selectedTask = (Task) l.get(0);
                // A running task or one with errors leaves Load disabled, and load() additionally
                // requires canRun before closing.
                okButton.setEnabled(!selectedTask.isRunning() && !selectedTask.hasErrors());
            }
        };
        
        var loadContainer = new Composite(container, SWT.NONE);
        loadContainer.setLayout(GridLayoutBuilder.withoutSpacing()
                .margins(15,15,0,6)
                .build());
        loadContainer.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(-1, 400)
                .build());
        // The panel is restricted to the single task type given to the constructor and calls
        // load() when it requests a load.
        new LoadTaskPanel(loadContainer, selectionListener, this::load, Set.of(taskType));
        
        return container;
    }

    /**
     * Creates the title header with a separator below it.
     */
    private void createTaskHeader(Composite container)
    {
        // Title and message sit in their own padded block, with a separator below that sets the
        // header off from the task list.
        var titleContainer = new Composite(container, SWT.NONE);
        titleContainer.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .marginSize(0,0)
                .margins(0,0,0,9)
                .spacing(0,0)
                .build());
        titleContainer.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
            
        //the top title panel
        var headerContainer = new Composite(titleContainer, SWT.NONE);
        headerContainer.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .margins(14,14,16,15)
                .spacing(0,3)
                .build());
        headerContainer.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());
        
        var titleText = new Label(headerContainer, SWT.LEFT);
        titleText.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT,  Display.getDefault()));
        titleText.setText(LoadTaskPanel.getTitle());
        titleText.setLayoutData(LayoutDataBuilder
                .create()
                .grab(true, false)
                .build());
           
        var messageText = new CLabel(headerContainer, SWT.NONE);
        messageText.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT,  Display.getDefault()));
        messageText.setText(LoadTaskPanel.buildMessage(Set.of(taskType)));
        messageText.setLayoutData(LayoutDataBuilder
                .create()
                .grab(true, false)
                .build());
        
        SwtUtils.createSeparator(titleContainer);
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns++;
        
        var button = WidgetFactory.button(SWT.PUSH)
            .text("Load")
            .font(JFaceResources.getDialogFont())
            .data(0)
            .onSelect(event -> load());
        
        // Load comes before Cancel on Windows and after it on other platforms, which changes only
        // the button order.
        if (Platform2.isWindows())
        {
            okButton = button.create(parent);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);  
        }
        else
        {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
            okButton = button.create(parent);
        } 
        
        var shell = parent.getShell();
        // Making Load the default button lets Enter trigger load() through the button's selection
        // handler.
        if (shell != null)
            shell.setDefaultButton(okButton);
        
        // Applies the dialog's standard button sizing to Load, because it was not created through
        // createButton.
        setButtonLayoutData(okButton);
    }
    
    private void load()
    {
        // With no selection or a task that cannot run, nothing happens and the dialog stays open.
        if (selectedTask != null && selectedTask.canRun())
        {
            // The OK return code is set explicitly before closing, so the caller sees the dialog
            // as accepted.
            setReturnCode(TrayDialog.OK);
            close();
        }
    }
    
    /**
     * The task list's 400-pixel height hint is only a preferred size, so the user can still resize
     * the dialog.
     */
    protected boolean isResizable()
    {
        return true;
    }
    
    /**
     * Returns the last selected task, which may be null if the selection was cleared or never
     * made.
     */
    public Task getLoadedTask()
    {
        return selectedTask;
    }
    
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Load task");
    }
}
