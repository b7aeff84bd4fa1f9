/*
 * The first page of a multi-source wizard, where the kind of export source is chosen. It has no
 * previous page. Next leads to the connection-tree page when the shared state's source type is a
 * connection-tree item, and to the query page otherwise.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.wizard.NewSourcePage;
import t3.utils.export.source.ExportSource;

class SourceSelectionPage extends NewSourcePage
{
    final MultiSourceWizard parentWizard;
    
    public SourceSelectionPage(MultiSourceWizard parentWizard) 
    {
        super(parentWizard.wizardState);
        this.parentWizard = parentWizard;
    }
    
    public IWizardPage getNextPage()
    {
        // The source type must be set before navigation is queried, or calling equals on a null
        // sourceType throws.
        if (parentWizard.wizardState.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM))
            return parentWizard.connectionPage;
        else
            return parentWizard.queryPage;
    }
    
    public IWizardPage getPreviousPage()
    {
        return null;
    }  
}
