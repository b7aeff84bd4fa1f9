/*
 * Answers accessibility name requests for one control with a fixed name, logging each request with
 * its child id.
 */
package t3.utils.accessibility;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

class ControlNameListener extends AccessibleAdapter {
    final Control control;
    final String name;

    ControlNameListener(Control control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override
    public void getName(AccessibleEvent e) {
        Logger.warn("getName() called with control " + control + " and name " + name);
        Logger.warn("ChildID: " + e.childID);
        // Only a request for the control itself gets the name; requests for child ids leave the
        // result untouched.
        if (e.childID == ACC.CHILDID_SELF) {
            e.result = name;
        }
    }
}
