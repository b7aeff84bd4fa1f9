/*
 * The connection-tree selection step of a multi-source wizard, with navigation delegated to the
 * parent wizard. Back leads to the wizard's starting page and Next leads to whatever page the
 * wizard reports as final.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.ConnectionTreeSelectionPage;

class ConnectionStepPage extends ConnectionTreeSelectionPage
{
    final MultiSourceWizard parentWizard;
    
    public ConnectionStepPage(MultiSourceWizard parentWizard) 
    {
        super(parentWizard.wizardState);
        this.parentWizard = parentWizard;
    }

    public IWizardPage getNextPage()
    {
       return parentWizard.getFinalPage();
    }
    
    public IWizardPage getPreviousPage()
    {
        return parentWizard.getStartingPage();
    }  
}
