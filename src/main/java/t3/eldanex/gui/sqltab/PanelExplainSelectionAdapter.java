package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Explains the owner's current statement from the panel's button.
 */
class PanelExplainSelectionAdapter extends SelectionAdapter {
    final ExpressionUtils panel;

    PanelExplainSelectionAdapter(ExpressionUtils panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.owner.explainCurrentStatement();
    }
}
