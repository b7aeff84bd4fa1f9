/*
 * Field step of the add-collection wizard. Back leads to the target page; Next leads to the
 * related page only when the model lists collections to relate to.
 */
package t3.eldanex.gui.q.addcollection;

import org.eclipse.jface.wizard.IWizardPage;

class FieldSelectionStepPage extends FieldSelectionPage {

    final AddCollectionWizard wizard;

    FieldSelectionStepPage(AddCollectionWizard wizard, ForeignKeyModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        if (wizard.model.getCollections().size() == 0) {
            // A null next page disables Next, so the flow ends here.
            return null;
        }
        return wizard.relatedPage;
    }


    @Override
    public IWizardPage getPreviousPage() {
        return wizard.targetPage;
    }
}
