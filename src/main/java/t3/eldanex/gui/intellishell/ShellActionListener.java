/*
 * Selection handler that runs the given ScriptEditor's script whenever its widget is selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellActionListener extends SelectionAdapter {
    final ScriptEditor shellController;

    ShellActionListener(ScriptEditor controller) {
        super();
        this.shellController = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.shellController.runScript();
    }
}
