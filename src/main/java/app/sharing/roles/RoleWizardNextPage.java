package app.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import t3.i.c.b.sharing.NewFolderSharePanel;

class RoleWizardNextPage extends NewFolderSharePanel {

    final NewSharedFolderWizard wizard;

    RoleWizardNextPage(NewSharedFolderWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Reads wizard.resourcesPage on each call, so a value set after construction is seen.
        return wizard.resourcesPage;
    }
}
