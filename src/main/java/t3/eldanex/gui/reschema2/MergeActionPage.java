package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;

class MergeActionPage extends FieldWizardPage {
	MergeActionPage(ChangeFlowWizard owner, ScanSettings queryOptions, boolean allowOverride,
			boolean allowMerge, boolean allowSetToZero) {
		super(queryOptions, allowOverride, allowMerge, allowSetToZero);
		this.owner = owner;
	}

	final ChangeFlowWizard owner;

	/**
	 * A merge loads the preview here, each time the next page is asked for, before it is shown; a
	 * change of source ends at this page.
	 */
	@Override
	public IWizardPage getNextPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return null;
		} else {
			owner.previewPage.loadPreview();
			return owner.previewPage;
		}
	}

	/**
	 * Going back follows the chosen action, so changing the action earlier changes where Back
	 * leads.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return owner.changeCollectionPage;
		} else {
			return owner.mergeSourcePage;
		}
	}
}
