/*
 * A selection listener that moves a TriStateCheckbox to its next state on each widget selection
 * event.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClickListener extends SelectionAdapter {
    final TriStateCheckbox target;
    ClickListener(TriStateCheckbox target) {
        this.target = target;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        target.cycleState();
    }
}
