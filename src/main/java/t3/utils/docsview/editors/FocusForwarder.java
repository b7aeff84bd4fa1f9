package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/** Forwards the loss of focus to the owning editor. */

class FocusForwarder implements FocusListener {
    /**
     * Only focus loss is passed on; focus gain is ignored.
     */
    final DialogEditorBase owner;

    FocusForwarder(DialogEditorBase owner_) { owner = owner_; }

    @Override
    public void focusGained(FocusEvent e) {}

    @Override
    public void focusLost(FocusEvent e) {
        owner.focusLost();
    }

}
