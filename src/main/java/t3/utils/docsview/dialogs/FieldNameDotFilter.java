/*
 * Vetoes any edit to the name box whose inserted text contains a dot. The whole change is dropped,
 * so pasting a.b inserts nothing.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

class FieldNameDotFilter implements VerifyListener {
    final AddFieldDialog dialog;
    FieldNameDotFilter(AddFieldDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        if (e.text.indexOf('.') >= 0) {
            e.doit = false;
        }
    }
}
