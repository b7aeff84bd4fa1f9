package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Flips the target toggle's state on each selection event.
 */
class ClickListener extends SelectionAdapter {
    final TriStateToggle target;
    ClickListener(TriStateToggle target) {
        this.target = target;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        target.toggle();
    }
}
