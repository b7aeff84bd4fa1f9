/*
 * Selection listener that, when its widget is selected, asks the owning script editor for its
 * editor and indents that editor's code.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionAdapter extends SelectionAdapter {

    DelegatingSelectionAdapter(final ScriptEditor owner) {
        this.owner = owner;
    }

    final ScriptEditor owner;

    @Override
    public void widgetSelected(final SelectionEvent event) {
        owner.getEditor().indentCode();
    }
}
