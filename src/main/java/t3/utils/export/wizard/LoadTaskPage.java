/*
 * A wizard page that lists tasks of the given types in a load panel and remembers the single
 * selected task. Each selection change stores that task, or null when zero or several rows are
 * selected. It then asks the container to refresh the buttons so the dialog can re-check whether
 * finishing is allowed. The panel's load request runs the onLoaded callback supplied by the page's
 * owner.
 */
package t3.utils.export.wizard;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.task2.Task;
import t3.utils.export.source.LoadTaskPanel;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class LoadTaskPage extends BaseWizardPage
{
    private Set taskTypes;
    /**
     * Null until exactly one task is selected, and reset to null when the selection no longer has
     * exactly one row.
     */
    private Task loadedTask;
    /**
     * Passed straight to the panel, which runs it when the user asks to load.
     */
    private Runnable onLoaded;
    
    public LoadTaskPage(Set taskTypes, Runnable onLoaded)
    {
        super("load_page");
        setTitle(LoadTaskPanel.getTitle());
        // Title and description come from the panel, so they match the standalone load dialog.
        setDescription(LoadTaskPanel.buildMessage(taskTypes));
        this.taskTypes = taskTypes;
        this.onLoaded = onLoaded;
    }

    @Override
    public void addContent(Composite parent)
    {
        getShell().setLayout(GridLayoutBuilder.create()
                .marginSize(0,0)
                .build());
        
        parent.setLayout(GridLayoutBuilder.create()
                .marginSize(0,0)
                .build());
        
        createHeader(parent, getTitle(), getDescription());
        
        var container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .margins(15,15,0,6)
                .spacing(SWT.DEFAULT, 10)
                .build());
        container.setLayoutData(LayoutDataBuilder
                .create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        
        new LoadTaskPanel(container, 
                (Consumer<List>)l ->
                {
                    if (l.size() != 1)
                        loadedTask = null;
                    else
                        loadedTask = (Task) l.get(0);
                    
                    //force isPageComplete() to be called
                    getWizard().getContainer().updateButtons();
                }, 
                onLoaded,
                taskTypes);
        
        // The page area becomes this page's control, which JFace requires before it can show the
        // page.
        setControl(parent);
    }
    
    public Task getLoadedTask()
    {
        return loadedTask;
    }
}
