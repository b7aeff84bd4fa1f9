/*
 * A load-task page that ends ExportWizardDialog's navigation. It offers no next page, and Back
 * always returns to the wizard's starting page, whichever page the user came from.
 */
package t3.utils.export.wizard;

import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;

class InitialLoadTaskPage extends LoadTaskPage
{
    final ExportWizardDialog wizard;
    
    InitialLoadTaskPage(ExportWizardDialog wizard, Set taskTypes, Runnable onLoaded) 
    {
        super(taskTypes, onLoaded);
        this.wizard = wizard;
    }
    
    public IWizardPage getNextPage()
    {
        return null;
    }
    
    public IWizardPage getPreviousPage()
    {
        return getWizard().getStartingPage();
    }  
}
