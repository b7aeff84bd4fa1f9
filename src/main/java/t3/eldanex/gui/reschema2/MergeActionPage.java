/*
 * Scan-options page of the change flow wizard whose back and next pages follow the action in the
 * owner's state, returning to the change-collection page for CHANGE_SOURCE and to the merge source
 * page for MERGE.
 */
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
	 * A merge loads the preview each time this page is left for it; a change of source ends at
	 * this page.
	 */
	@Override
	public IWizardPage getNextPage() {
		if (owner.reschemaState.getAction() == ReschemaAction.CHANGE_SOURCE) {
			return null;
		} else {
			return owner.previewPage;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Loading starts only when the container's current page is the preview page at the moment
		// this page is hidden; the null check covers a page that has no container yet.
		if (!visible && getContainer() != null && getContainer().getCurrentPage() == owner.previewPage) {
			owner.previewPage.loadPreview();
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
}
