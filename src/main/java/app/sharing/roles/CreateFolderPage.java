package app.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import t3.sharing.ui.folders.pages.FolderAccessPage;

//////////////////////////////////////////////
//  Create folder pages
//////////////////////////////////////////////
class CreateFolderPage extends FolderAccessPage {
	
	final FolderWizardState state;

	CreateFolderPage(FolderWizardState state) {
		this.state = state;
	}
	
	/**
	 * Going back always returns to the wizard's first page, flushing this page's layout first.
	 */
	@Override
	public IWizardPage getPreviousPage() {
		flushLayout();
		return state.firstPage;
	}
	
	/**
	 * Returning null makes this the last page of the wizard.
	 */
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

}
