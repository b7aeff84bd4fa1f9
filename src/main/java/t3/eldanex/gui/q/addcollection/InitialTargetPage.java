/*
 * First step of the add-collection wizard: the target page, whose Next always leads to the field
 * page.
 */
package t3.eldanex.gui.q.addcollection;

import org.eclipse.jface.wizard.IWizardPage;

class InitialTargetPage extends TargetChoicePage {

    final AddCollectionWizard wizard;

    InitialTargetPage(AddCollectionWizard wizard, ForeignKeyModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.fieldPage;
    }
}
