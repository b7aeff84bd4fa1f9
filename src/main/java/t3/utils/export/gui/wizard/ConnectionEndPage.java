/*
 * A field-selection wizard page that ends an export wizard's navigation. It reports no next page.
 * Going back depends on the source type in the parent wizard's shared state: the format page for
 * connection-tree items, and the output-format page otherwise.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;
import t3.utils.export.source.ExportSource;

class ConnectionEndPage extends FieldWizardPage
{
    final ExportWizard parentWizard;
    
    ConnectionEndPage(ExportWizard parentWizard, ScanSettings scanSettings, boolean createColumns, boolean cancelIfNoFields, boolean showCancelWarning) 
    {
        super(scanSettings, createColumns, cancelIfNoFields, showCancelWarning);
        this.parentWizard = parentWizard;
    }
    
    public IWizardPage getNextPage()
    {
        // Returning null means JFace offers no Next step from here, so this page is the last in
        // the sequence.
        return null;
    }
    
    public IWizardPage getPreviousPage()
    {
        if (parentWizard.wizardState.sourceType.equals(ExportSource.CONNECTION_TREE_ITEM))
            return parentWizard.formatPage;
        else
            return parentWizard.outputFormatPage;
    }  
}
