package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Passes every key press to the input panel's handleKeyPress, which decides whether the send
 * callback runs.
 */
class InputKeyListener extends KeyAdapter {
    final AiHelperInputPanel input;

    InputKeyListener(AiHelperInputPanel fillSubpanel) {
        input = fillSubpanel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        input.handleKeyPress(e);
    }
}
