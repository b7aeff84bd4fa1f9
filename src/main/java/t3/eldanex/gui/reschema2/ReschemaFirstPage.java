/*
 * Scan-options page and last page of ReschemaWizard: it has no next page, and back leads to the
 * wizard's collection page. ReschemaWizard creates it with allowOverride off and allowMerge and
 * allowSetToZero on.
 */
package t3.eldanex.gui.reschema2;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;

class ReschemaFirstPage extends FieldWizardPage {
	ReschemaFirstPage(ReschemaWizard owner, ScanSettings queryOptions, boolean allowOverride, boolean allowMerge, boolean allowSetToZero) {
		super(queryOptions, allowOverride, allowMerge, allowSetToZero);
		this.wizard = owner;
	}
	
	final ReschemaWizard wizard;

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return wizard.collectionPage;
	}
}
