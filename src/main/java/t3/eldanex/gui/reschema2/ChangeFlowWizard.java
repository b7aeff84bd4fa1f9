package t3.eldanex.gui.reschema2;

import t3.eldanex.gui.reschema.MigrationSource;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.wizard.WizardBase;

/**
 * Wizard opened when a collection is dropped on the source of a reschema unit: the dropped
 * collection either replaces the source or is merged into it (the lookup starts from it). The
 * first page chooses the action; a change of source goes straight to the scan method, a merge
 * defines the lookup, the scan method and ends on a preview.
 */
public class ChangeFlowWizard extends WizardBase {

	/**
	 * Shared by every page. What one page chooses is read by the others and by the getters below.
	 */
	final ReschemaContext reschemaState;
	SourceSelectionPage changeCollectionPage;
	MergePageBase mergeSourcePage;
	MergeActionPage mergePage;
	PreviewPage previewPage;

	public ChangeFlowWizard(DocumentField2 sourceSchema, MigrationSource source, Connection3 sourceConnection,
			String database, String collectionName, Connection3 targetConnection, String targetDatabase,
			String targetCollection) {
		this.reschemaState = new ReschemaContext(sourceSchema, source, sourceConnection, database, collectionName,
				targetConnection, targetDatabase, targetCollection);
	}

	@Override
	public void addPages() {
		// Pages are added in wizard order: choice, merge source, scan method, preview. The change
		// path stops at the scan method page.
		changeCollectionPage = new ChangeOrMergeChoicePage(this, reschemaState);
		addBasePage(changeCollectionPage);
		mergeSourcePage = new SourcePreviewPage(this, reschemaState);
		addBasePage(mergeSourcePage);
		mergePage = new MergeActionPage(this, reschemaState.getQueryOptions(), false, true, true);
		addBasePage(mergePage);
		previewPage = new MergePreviewFinalPage(this, reschemaState);
		addBasePage(previewPage);
	}

	/**
	 * A change of source can finish on the scan method page; a merge only on its preview.
	 */
	@Override
	public boolean canFinish() {
		if (getAction() == ReschemaAction.CHANGE_SOURCE) {
			// A change can finish only while the scan method page is current, so the earlier pages
			// cannot skip it.
			return mergePage.equals(getContainer().getCurrentPage()) && mergePage.isPageComplete();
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
