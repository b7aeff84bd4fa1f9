/*
 * Wizard dialog that opens at a fixed 799 by 534 size, scaled through SwtUtils for the screen, and
 * keeps the ExportSourcePanel that created it in owner.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.SwtUtils;

class LargeWizardDialog extends DialogHelper{
    final ExportSourcePanel owner;

    LargeWizardDialog(ExportSourcePanel panel, Shell sharedShell, IWizard wizard) {
        super(sharedShell, wizard);
        this.owner = panel;
    }
    @Override
    protected Point getInitialSize() {
        return new Point(SwtUtils.scaleX(799), (SwtUtils.scaleY(534)));
    }
}
