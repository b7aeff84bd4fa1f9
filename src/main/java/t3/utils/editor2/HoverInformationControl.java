/*
 * Hover popup that behaves as DefaultInformationControl but will not become visible shortly after
 * the owner's lastEditTime; hiding always goes through.
 */
package t3.utils.editor2;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.swt.widgets.Shell;

class HoverInformationControl extends DefaultInformationControl {
    final ContentAssistHelper owner;

    HoverInformationControl(ContentAssistHelper owner, Shell shell) {
        super(shell);
        this.owner = owner;
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing is suppressed for 400 ms after the owner's last recorded activity
        if (!visible || System.currentTimeMillis() - owner.lastEditTime >= 400l) {
            // E.g. with lastEditTime 1000, a show request at 1399 is dropped, and one at 1400 goes
            // through.
            super.setVisible(visible);
        }
    }
}
