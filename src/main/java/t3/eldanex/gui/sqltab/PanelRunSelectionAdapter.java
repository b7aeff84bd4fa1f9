/*
 * Reaches the SQL tab through the EditorMenuListener's owner field and runs its current statement
 * whenever the widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelRunSelectionAdapter extends SelectionAdapter {
    final EditorMenuListener panel;

    PanelRunSelectionAdapter(EditorMenuListener panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.owner.runCurrentStatement();
    }
}
