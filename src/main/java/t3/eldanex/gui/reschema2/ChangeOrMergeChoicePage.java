/*
 * Opening page of the change flow wizard, where the user picks change source or merge; it has no
 * previous page, and its next page depends on the action.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

class ChangeOrMergeChoicePage extends SourceSelectionPage {
	ChangeOrMergeChoicePage(ChangeFlowWizard owner, ReschemaContext state) {
		super(state);
		this.owner = owner;
	}

	final ChangeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		// With CHANGE_SOURCE the flow goes straight to the merge page; MERGE first visits the
		// merge source page.
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return owner.mergePage;
		} else {
			return owner.mergeSourcePage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
}
