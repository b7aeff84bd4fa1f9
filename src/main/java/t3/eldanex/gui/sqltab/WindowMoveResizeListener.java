/*
 * Refreshes the SQL query tour's current step whenever the control moves or resizes, passing false
 * for a move and true for a resize.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.SqlQueryTour;

class WindowMoveResizeListener implements ControlListener {
    final SqlTab owner;

    WindowMoveResizeListener(SqlTab owner) {
        this.owner = owner;
    }

    public void controlMoved(ControlEvent e) {
        SqlQueryTour.getInstance().refreshStep(false);
    }

    public void controlResized(ControlEvent e) {
        SqlQueryTour.getInstance().refreshStep(true);
    }
}
