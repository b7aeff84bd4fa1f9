package t3.eldanex.gui.reschema2;

import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.q.fieldchange.FieldWizardPage;
import t3.utils.gui.wizard.WizardBase;

/**
 * Class representing the reschema wizard.
 */
public class ReschemaWizard extends WizardBase {

	/** State of the reschema. */
	private ReschemaContext reschemaState = new ReschemaContext();
	/** Page for scan modes and other options. */
	FieldWizardPage mergePage;
	/** Page for collection where source gets fetched. */
	CollectionSelectionPage collectionPage;

	@Override
	public void addPages() {
		// The collection page must be created before the merge page, since the merge page's back
		// button reads collectionPage.
		collectionPage = new CollectionChoicePage(this, reschemaState);
		addBasePage(collectionPage);
		mergePage = new ReschemaFirstPage(this, reschemaState.getQueryOptions(), false, true, true);
		addBasePage(mergePage);
	}

	@Override
	public boolean canFinish() {
		// Can only finish once the final page is shown and the page is complete.
		return mergePage.equals(getContainer().getCurrentPage()) && mergePage.isPageComplete();
	}

	public CollectionSource getSelectedSource() {
		return reschemaState.getSelectedSource();
	}

	public ScanSettings getQueryOptions() {
		return reschemaState.getQueryOptions();
	}

	@Override
	public String getWindowTitle() {
		return "Add reschema unit";
	}
}
