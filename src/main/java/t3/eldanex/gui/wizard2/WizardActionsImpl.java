/*
 * Forwards actions from page controls to the owning wizard and its dialog.
 */
package t3.eldanex.gui.wizard2;

class WizardActionsImpl implements WizardActions {
    final StateWizard owner;
    
    WizardActionsImpl(StateWizard owner) {
        this.owner = owner;
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    @Override
    public void goNext() {
        // A page's single Next action finishes the wizard when the current inputs resolve to a
        // final state; otherwise it moves to the next page.
        if (owner.currentState() != null && owner.currentState().isFinal()) {
            owner.dialog.finish();
        } else {
            owner.dialog.next();
        }
    }

    @Override
    public void cancel() {
        owner.dialog.cancel();
    }
    
}
