/*
 * Has the owning SQL tab update its toolbar icons on each selection of the widget it listens to.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateIconsSelectionAdapter extends SelectionAdapter {
    final SqlTab owner;

    UpdateIconsSelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateToolbarIcons();
    }
}
