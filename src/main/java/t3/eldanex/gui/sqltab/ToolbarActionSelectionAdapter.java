/*
 * Calls the owning SQL tab's onTabFocused whenever its widget is selected, the same call the
 * top-level focus listener makes.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionSelectionAdapter extends SelectionAdapter {
    final SqlTab owner;

    ToolbarActionSelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override  public void widgetSelected(SelectionEvent e) {
        owner.onTabFocused();
    }
}
