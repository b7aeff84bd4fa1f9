/*
 * Final wizard page: it reports no next page, and going back flushes its layout before returning
 * the wizard's folder page.
 */
package app.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import t3.i.c.b.sharing.ResourceSharePage;

//////////////////////////////////////////////
//  Create folder pages
//////////////////////////////////////////////
class CreateFolderPage extends ResourceSharePage {
	
	final NewSharedFolderWizard state;

	CreateFolderPage(NewSharedFolderWizard state) {
		this.state = state;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		flushLayout();
		return state.folderPage;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return null;
	}

}
