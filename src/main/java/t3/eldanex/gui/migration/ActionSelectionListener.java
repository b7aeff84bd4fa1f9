package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection in an option panel saves the panel's editors into its value.
 */
class ActionSelectionListener extends SelectionAdapter {

    final AbstractSqlOptionPanel action;

    ActionSelectionListener(AbstractSqlOptionPanel action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.onTextModified();
    }
}
