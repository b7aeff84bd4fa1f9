/*
 * Scan-options page of the merge flow wizard whose neighbours depend on the action in the owner's
 * state: a source change ends here and goes back to the change-collection page, while a merge
 * continues to the preview page and goes back to the merge source page.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;

class MergeExecutionPage extends FieldWizardPage {
	MergeExecutionPage(MergeFlowWizard owner, ScanSettings queryOptions, boolean allowOverride,
			boolean allowMerge, boolean allowSetToZero) {
		super(queryOptions, allowOverride, allowMerge, allowSetToZero);
		this.owner = owner;
	}

	final MergeFlowWizard owner;

	@Override
	public IWizardPage getNextPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return null;
		} else {
			return owner.previewPage;
		}
	}

	@Override
	public IWizardPage getPreviousPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return owner.changeCollectionPage;
		} else {
			return owner.mergeSourcePage;
		}
	}

	// Starts loading the preview before leaving this page.
	@Override
	public boolean canAdvance() {
		// The preview load starts before the superclass result is known, so it is triggered on
		// every canAdvance call, whatever that result is.
		owner.previewPage.loadPreview();
		return super.canAdvance();
	}
}
