/*
 * An export wizard dialog that adds a task-loading page and a "Load task" button next to the
 * normal wizard pages. While the load page is current, Next is relabelled Load. On that page,
 * finishing depends on the selected task being idle and error-free instead of on the wizard's own
 * state. Finishing from the load page closes the dialog with LOAD_FINISH_CODE rather than
 * Dialog.OK, which separates a loaded task from a normally configured export.
 */
package t3.utils.export.wizard;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task2.Task;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.gui.wizard.DialogHelper;

/**
 * The main dialog for the export wizard.
 *
 */
public class ExportWizardDialog extends DialogHelper
{
    /**
     * Return code used instead of Dialog.OK when the dialog finishes from the load page.
     */
    public static final int LOAD_FINISH_CODE = 2;
    /**
     * Button id of "Load task"; updateButtons looks the button up by this id to show or hide it.
     */
    private static final int LOAD_TASK_BUTTON_ID = 22;
    /**
     * Task types handed to the load page to filter the listed tasks.
     */
    private final Set taskTypes;
    LoadTaskPage loadPage;

    public ExportWizardDialog(Shell shell, IWizard wizard, Set taskTypes) 
    {
        super(shell, wizard);
        this.taskTypes = taskTypes;
    }
    
    @Override
    protected boolean canFinish() 
    {
        if (getCurrentPage() != null && getCurrentPage().equals(loadPage))
        {
            Task task = loadPage.getLoadedTask();
            return task != null && !task.hasErrors() && !task.isRunning();
        }
        
        return super.canFinish();
    }
    
    @Override
    protected void addPages()
    {
        super.addPages();
        
        // Runs when the load panel requests a load, and proceeds only if canFinish holds, so a
        // request for a running or failing task is ignored.
        loadPage = new InitialLoadTaskPage(this, taskTypes, ()-> {
            if (canFinish())
                advanceOrFinish();
        });
        
        getPageManager().register(loadPage);
    }
    
    @Override
    protected void createLoadButton(Composite compositeButtons)
    {
        createButton(compositeButtons, LOAD_TASK_BUTTON_ID, "Load task", false).addSelectionListener(new PageNavigationListener(this));
    }
    
    @Override
    protected void advanceOrFinish()
    {
        IWizardPage currentPage = getCurrentPage();
        
        //don't hit finish if we are on the task page and the task doesn't validate
        if (currentPage.equals(loadPage) && !getLoadedTask().canRun())
            return;
        
        // Pages based on BaseWizardPage attempt to finish; any other page simply advances to its
        // next page.
        if (currentPage instanceof BaseWizardPage wizardPage)
        {
            try
            {
                if (wizardPage.tryFinish())
                {
                    // Earlier wizards in the chain are finished only after the active wizard's
                    // performFinish succeeds.
                    if (activeWizard.performFinish())
                    {
                        //finish every wizard in the chain except the last one
                        for (int i = 0; i < wizardChain.size() - 1; i++)
                            wizardChain.get(i).performFinish();
                        
                        // The current page is checked again here to choose between the
                        // load-specific return code and OK.
                        if (getCurrentPage().equals(loadPage))
                            setReturnCode(LOAD_FINISH_CODE);
                        else
                            setReturnCode(Dialog.OK);
                        
                        closeDialog();
                    }
                }
            }
            catch (Exception e)
            {
                // An exception from tryFinish or any performFinish is logged and shown to the
                // user, and the dialog stays open.
                Logger.error(e);
                MessageDialogs.showError(getShell(), "Error", e);
            }
        }
        else
        {
            IWizardPage nextPage = getCurrentPage().getNextPage();
            
            // A page with no next page leaves the dialog where it is.
            if (nextPage == null)
                return;
            
            showPage(nextPage);
        }
    }
    
    @Override
    public void updateButtons()
    {
        super.updateButtons();
        
        // Without the tasks feature the "Load task" button is always hidden.
        if (AppInfo.hasFeature(AppFeature.TASKS))
        {
            if (getCurrentPage() != null && getCurrentPage().equals(loadPage))
            {
                Button nextButton = getButton(IDialogConstants.NEXT_ID);
                nextButton.setText("Load");
                
                Task task = getLoadedTask();
                // With no task selected, the enabled state set by super.updateButtons is kept.
                if (task != null)
                    nextButton.setEnabled(!task.isRunning() && !task.hasErrors());
                    
                //hide the 'Load task' button
                getButton(LOAD_TASK_BUTTON_ID).setVisible(false);
            }
            else
            {
                //show the 'Load task' button
                getButton(LOAD_TASK_BUTTON_ID).setVisible(true);
            }
        }
        else
        {
            //hide the 'Load task' button
            getButton(LOAD_TASK_BUTTON_ID).setVisible(false);
        }
    }
    
    public Task getLoadedTask()
    {
        return loadPage.getLoadedTask();
    }
}
