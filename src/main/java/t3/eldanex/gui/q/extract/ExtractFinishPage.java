/*
 * Sole page of the extract wizard: returning null as next page makes it the last one and keeps
 * Next disabled.
 */
package t3.eldanex.gui.q.extract;

import org.eclipse.jface.wizard.IWizardPage;

class ExtractFinishPage extends ExtractTargetPage {

    final ExtractFieldWizard wizard;

    ExtractFinishPage(ExtractFieldWizard wizard, ExtractModel model) {
        super(model);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
