/*
 * Runs the supplied Runnable from two mouse callbacks, a double-click and each mouse-button press,
 * on the thread that delivers the SWT events.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

    class DoubleClickListener extends MouseAdapter {
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            action.run();
        }

        @Override
        public void mouseDown(MouseEvent e) {
            action.run();
        }

        Runnable action;

        DoubleClickListener(Runnable action) {

            this.action = action;
        }
    }
