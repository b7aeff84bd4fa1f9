/*
 * Runs the owning SQL tab's current statement each time its widget is selected, without reading
 * the event.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionAdapter extends SelectionAdapter {
    final SqlTab owner;

    RunSelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runCurrentStatement();
    }
}
