/*
 * Closes a DateValueEditor's popups when Escape is pressed while its date popup is showing.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EscapeKeyListener implements TraverseListener {
    final DateValueEditor owner;

    EscapeKeyListener(DateValueEditor owner_) { owner = owner_; }

    @Override
    public void keyTraversed(TraverseEvent e) {
        if(SWT.TRAVERSE_ESCAPE == e.detail && null != owner.popup2 && owner.popup2.isVisibleTooltip()) {
            // Setting doit to false cancels the Escape traversal, so the key closes only the
            // popups.
            e.doit = false;
            owner.deactivate();
        }
    }
}
