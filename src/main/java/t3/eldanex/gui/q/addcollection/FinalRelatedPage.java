/*
 * Last step of the add-collection wizard: a null next page ends the flow here, and Back returns to
 * the field page.
 */
package t3.eldanex.gui.q.addcollection;

import org.eclipse.jface.wizard.IWizardPage;

class FinalRelatedPage extends RelatedCollectionPage {

    final AddCollectionWizard wizard;

    FinalRelatedPage(AddCollectionWizard wizard, ForeignKeyModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.fieldPage;
    }
}
