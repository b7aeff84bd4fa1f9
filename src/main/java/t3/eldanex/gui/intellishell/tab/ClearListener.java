package t3.eldanex.gui.intellishell.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Recomputes the Edit and Remove toolbar items when another tab of the script tab is selected:
 * they act on the tree selection on the overview, and on the shown unit elsewhere.
 */
class ClearListener extends SelectionAdapter {

    final IntelliShellScriptTab owner;

    ClearListener(IntelliShellScriptTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not read; every tab selection makes the same call to updateToolbar.
        owner.updateToolbar();
    }
}
