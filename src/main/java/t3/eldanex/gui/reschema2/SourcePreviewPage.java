/*
 * Change flow wizard page built on MergePageBase with fixed navigation: back to the owner's
 * change-collection page and forward to its merge page.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class SourcePreviewPage extends MergePageBase {
	SourcePreviewPage(ChangeFlowWizard owner, ReschemaContext state) {
		super(state);
		this.owner = owner;
	}

	final ChangeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		return owner.mergePage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return owner.changeCollectionPage;
	}
}
