/*
 * Collection-tree page in the merge flow wizard with fixed navigation: back goes to the owner's
 * start page and forward to its merge page.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class ChangeCollectionPage extends CollectionSelectionPage {
	ChangeCollectionPage(MergeFlowWizard owner, ReschemaContext state) {
		super(state);
		this.owner = owner;
	}

	final MergeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		return owner.mergePage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return owner.startPage;
	}
}
