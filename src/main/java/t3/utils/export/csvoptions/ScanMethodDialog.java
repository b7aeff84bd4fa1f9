/*
 * Dialog helper for the scan-method wizard, opened at an initial size of 520 by 460 passed through
 * SwtUtils scaling.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.SwtUtils;

class ScanMethodDialog extends DialogHelper {
    final ArchiveSection owner;

    ScanMethodDialog(ArchiveSection owner, Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
        this.owner = owner;
    }

    @Override
    protected Point getInitialSize() {
        // Width and height are scaled separately through scaleX and scaleY.
        return new Point(SwtUtils.scaleX(520), SwtUtils.scaleY(460));
    }
}
