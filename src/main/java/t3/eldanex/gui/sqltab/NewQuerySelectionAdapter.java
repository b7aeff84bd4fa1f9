/*
 * Forwards each selection on its widget to the owning SQL tab's newQuery action, ignoring the
 * event's details.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewQuerySelectionAdapter extends SelectionAdapter{
    final SqlTab owner;

    NewQuerySelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.newQuery();
    }
}
