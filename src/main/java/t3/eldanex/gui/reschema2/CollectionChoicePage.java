/*
 * First page of ReschemaWizard, picking a collection from the connection tree; it has no previous
 * page and always leads to the wizard's merge page.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class CollectionChoicePage extends CollectionSelectionPage {
	CollectionChoicePage(ReschemaWizard owner, ReschemaContext state) {
		super(state);
		this.wizard = owner;
	}

	final ReschemaWizard wizard;

	@Override
	public IWizardPage getNextPage() {
		return wizard.mergePage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
