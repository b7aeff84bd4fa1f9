package t3.utils.docsview.editors3;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Clears the owner's resetKeyFlag on any key press, then continues with the default handling.
 */
class ResetKeyFlagListener extends KeyAdapter {

    final BinaryEditorDialog owner;

    ResetKeyFlagListener(BinaryEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        owner.resetKeyFlag = false;
        super.keyPressed(e);
    }

}
