/*
 * Mouse listener that, on button press, passes its action to the dispatcher's closeThen instead of
 * running it directly.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseDown extends MouseAdapter {

    final Runnable action;
    final ActionDispatcher dispatcher;

    RunOnMouseDown(ActionDispatcher dispatcher, Runnable action) {
        this.dispatcher = dispatcher;
        this.action = action;
    }

    public void mouseDown(MouseEvent e) {
        dispatcher.closeThen(action);
    }

}
