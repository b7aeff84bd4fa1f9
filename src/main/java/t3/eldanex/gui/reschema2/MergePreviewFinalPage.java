/*
 * Last page of the change flow wizard: it shows the merge preview, has no next page and goes back
 * to the owner's merge page.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class MergePreviewFinalPage extends PreviewPage {
	MergePreviewFinalPage(ChangeFlowWizard owner, ReschemaContext state) {
		super(state);
		this.owner = owner;
	}

	final ChangeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return owner.mergePage;
	}
}
