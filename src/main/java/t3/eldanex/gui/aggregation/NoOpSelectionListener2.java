/*
 * Selection listener that ignores every selection event.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoOpSelectionListener2 extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {}
}
