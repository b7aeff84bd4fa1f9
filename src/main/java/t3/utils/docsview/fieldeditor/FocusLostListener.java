package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Reverts uncommitted edits when the text loses focus.
 */
class FocusLostListener extends FocusAdapter {
    FocusLostListener(BoundTextField owner) {
        this.owner = owner;
    }

    final BoundTextField owner;

    // Restores the last set value when focus leaves without a commit
    @Override
    public void focusLost(FocusEvent e) {
        // lastValue may be null, and setValue ignores null, so a field that was never set keeps
        // its typed text.
        if (!owner.committing)
            owner.setValue(owner.lastValue);
    }
}
