/*
 * The opening page of an export wizard, built for the export format passed in. It has no previous
 * page. Next goes to the format page for connection-tree items and to the output-format page for
 * any other source type.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.NewSourcePage;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source.ExportSource;

class TargetSelectionPage extends NewSourcePage
{
    final ExportWizard parentWizard;
    
    TargetSelectionPage(ExportWizard parentWizard, WizardState wizardState, ExportFormat format) 
    {
        super(wizardState, format);
        this.parentWizard = parentWizard;
    }
    
    public IWizardPage getNextPage()
    {
        // The branch reads sourceType from the parent wizard's state, so the type must be set
        // before Next is evaluated.
        if (parentWizard.wizardState.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM))
            return parentWizard.formatPage;
        else
            return parentWizard.outputFormatPage;
    }
    
    public IWizardPage getPreviousPage()
    {
        return null;
    }  
}
