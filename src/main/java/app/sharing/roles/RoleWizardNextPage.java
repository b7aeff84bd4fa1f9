package app.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import t3.i.c.b.sharing.NewFolderSharePanel;

class RoleWizardNextPage extends NewFolderSharePanel {

    final AstNode wizard;

    RoleWizardNextPage(AstNode astNode) {
        this.wizard = astNode;
    }

    @Override
    public IWizardPage getNextPage() {
        // Reads wizard.nextPage on each call, so a value set after construction is seen.
        return wizard.nextPage;
    }
}
