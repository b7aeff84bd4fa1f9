/*
 * Adapts the state wizard to JFace: adds every built page and starts at the page on top of
 * history. Finishing is allowed, and performed, only when the current page's inputs resolve to a
 * final state.
 */
package t3.eldanex.gui.wizard2;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.gui.wizard.WizardBase;

class WizardDelegate extends WizardBase {

    final StateWizard owner;

    WizardDelegate(StateWizard owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void addPages() {
        // Every page is added whether reachable or not; the order of adding does not drive
        // navigation.
        owner.pagesByState.values().forEach(page -> addBasePage((StateWizardPage) page));
    }

    @Override
    public IWizardPage getStartingPage() {
        return (IWizardPage) owner.pagesByState.get(owner.history.get(0));
    }

    @Override
    public String getWindowTitle() {
        return owner.title;
    }

    @Override
    public boolean canFinish() {
        WizardState state = owner.currentState();
        if (state == null)
            return false;

        if (!state.isFinal())
            return false;

        return true;
    }

    @Override
    public boolean performFinish() {
        WizardState state = owner.currentState();
        if (state == null)
            return false;

        if (!state.isFinal())
            return false;

        owner.finishState = (Enum) state;

        StateWizardPage page = (StateWizardPage) owner.pagesByState.get(owner.history.get(0));
        // The finish model is the current page's own object, not a copy; the control writes its
        // latest inputs into it before it is returned.
        owner.finishModel = page.model;

        page.pageControl.saveModel(owner.finishModel);

        return true;
    }
}
