/*
 * Share panel page for a ManageRoleWizard that always reports no next page, so it is the last
 * step.
 */
package app.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import app.model.SharedItem;
import t3.i.c.b.sharing.SharePanel;

class ResourceSharePage extends SharePanel {

	final ManageRoleWizard wizard;

	ResourceSharePage(ManageRoleWizard wizard, SharedItem sourceFolder) {
		super(sourceFolder);
		
		this.wizard = wizard;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

}
