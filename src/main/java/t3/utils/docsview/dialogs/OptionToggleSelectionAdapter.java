package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Mirrors a check button's state into the override of the owner's history options.
 */
class OptionToggleSelectionAdapter extends SelectionAdapter {
    final Button button;
    final NodeState owner;

    OptionToggleSelectionAdapter(NodeState owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.historyOptions.setOverride(button.getSelection());
    }
}
