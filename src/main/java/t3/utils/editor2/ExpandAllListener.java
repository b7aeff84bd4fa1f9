/*
 * Selection listener that forwards every selection of its widget to the owning
 * ContentAssistHelper's dedentCode method.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter {
    final ContentAssistHelper owner;

    ExpandAllListener(ContentAssistHelper owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dedentCode();
    }
}
