/*
 * Selection listener that calls expandAllSections on the owning ContentAssistHelper each time its
 * widget is selected.
 */
package t3.utils.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final ContentAssistHelper owner;

    ResetSelectionListener(ContentAssistHelper owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.expandAllSections();
    }
}
