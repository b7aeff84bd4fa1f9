/*
 * Reaches the SQL tab through the EditorMenuListener's owner field and asks it to explain the
 * current statement when the widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelExplainSelectionAdapter extends SelectionAdapter {
    final EditorMenuListener panel;

    PanelExplainSelectionAdapter(EditorMenuListener panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.owner.explainCurrentStatement();
    }
}
