/*
 * Opening page of the merge flow wizard, where the user picks an action; it has no previous page,
 * and forward goes to the change-collection page for CHANGE_SOURCE or to the merge source page for
 * MERGE.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class ReschemaStartPage extends SourceSelectionPage {
	ReschemaStartPage(MergeFlowWizard owner, ReschemaContext state) {
		super(state);
		this.owner = owner;
	}

	final MergeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return owner.changeCollectionPage;
		} else {
			return owner.mergeSourcePage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
