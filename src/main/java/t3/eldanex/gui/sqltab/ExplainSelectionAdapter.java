/*
 * Forwards each selection on its widget to the owning SQL tab, which then explains its current
 * statement.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainSelectionAdapter extends SelectionAdapter {
    final SqlTab owner;

    ExplainSelectionAdapter(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.explainCurrentStatement();
    }
}
