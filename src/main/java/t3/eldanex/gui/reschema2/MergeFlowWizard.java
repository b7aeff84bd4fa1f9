package t3.eldanex.gui.reschema2;

import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.MigrationSource;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.wizard.WizardBase;

/**
 * Wizard that changes the source of a reschema unit or merges another collection into it. The
 * start page chooses the action: a change of source picks a new collection from the connection
 * tree, a merge defines a lookup and shows a preview; both end with the scan method.
 */
public class MergeFlowWizard extends WizardBase {

	/**
	 * Shared by every page. What a page picks lands here, and the getters below read it back.
	 */
	final ReschemaContext reschemaState;
	SourceSelectionPage startPage;
	CollectionSelectionPage changeCollectionPage;
	MergePageBase mergeSourcePage;
	MergeExecutionPage mergePage;
	PreviewPage previewPage;

	public MergeFlowWizard(DocumentField2 sourceSchema, MigrationSource source, Connection3 sourceConnection,
			String database, String collectionName) {
		this.reschemaState = new ReschemaContext(sourceSchema, source, sourceConnection, database, collectionName);
	}

	@Override
	public void addPages() {
		startPage = new ReschemaStartPage(this, reschemaState);
		addBasePage(startPage);
		changeCollectionPage = new ChangeCollectionPage(this, reschemaState);
		addBasePage(changeCollectionPage);
		mergeSourcePage = new ReschemaChoicePage(this, reschemaState);
		addBasePage(mergeSourcePage);
		mergePage = new MergeExecutionPage(this, reschemaState.getQueryOptions(), false, true, true);
		addBasePage(mergePage);
		previewPage = new MergePreviewPage(this, reschemaState);
		addBasePage(previewPage);
	}

	/**
	 * A change of source can finish on the scan method page; a merge only on its preview.
	 */
	@Override
	public boolean canFinish() {
		if (getAction() == ReschemaAction.CHANGE_SOURCE) {
			// A change also needs a picked collection. Without one the wizard cannot finish, even
			// on the scan method page.
			return mergePage.equals(getContainer().getCurrentPage()) && mergePage.isPageComplete()
					&& reschemaState.getSelectedSource() != null;
		}
		return previewPage.equals(getContainer().getCurrentPage()) && previewPage.isPageComplete();
	}

	@Override
	public boolean performCancel() {
		// A preview still loading stops at its next document.
		if (previewPage != null) {
			// previewPage is still null when the wizard is cancelled before addPages has created
			// it.
			previewPage.performCancel();
		}
		return super.performCancel();
	}

	public ReschemaAction getAction() {
		return reschemaState.getAction();
	}

	/**
	 * May be null; canFinish allows a change only once it is set.
	 */
	public CollectionSource getNewSource() {
		return reschemaState.getSelectedSource();
	}

	public ScanSettings getScanSettings() {
		return reschemaState.getQueryOptions();
	}

	public LookupSpec getLookup() {
		return reschemaState.getLookupSpec();
	}

	@Override
	public String getWindowTitle() {
		return "Change or merge source";
	}
}
