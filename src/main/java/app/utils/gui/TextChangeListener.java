/*
 * Revalidates the owning TokenizedTextField on every modification by passing the current contents
 * of its text widget to validateInput.
 */
package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TextChangeListener implements ModifyListener {

    final TokenizedTextField owner;

    TextChangeListener(TokenizedTextField owner) {
        this.owner = owner;
    }

    public void modifyText(ModifyEvent e) {
        owner.validateInput(owner.text.getText());
    }
}
