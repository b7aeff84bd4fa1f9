package t3.utils.docsview.editors3;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Clears the owner's typeSelected flag on any key press (typed text is not a selection yet), then continues with the default handling.
 */
class ResetKeyFlagListener extends KeyAdapter {

    final BinaryEditorDialog owner;

    ResetKeyFlagListener(BinaryEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.typeSelected = false;
        super.keyPressed(e);
    }

}
