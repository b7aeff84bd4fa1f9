/*
 * Forwards every selection event it receives to its owner's refresh method, ignoring the event's
 * details; the owner is fixed at construction.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshListener extends SelectionAdapter {

    final RefreshableConnectionView owner;

    ViewRefreshListener(RefreshableConnectionView owner) {
        super();
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }

}
