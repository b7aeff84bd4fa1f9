/*
 * Wizard dialog that opens at a fixed 520 by 460 size, scaled through SwtUtils for the screen, and
 * keeps the ExportSourcePanel-independent CSV panel that created it in owner.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.SwtUtils;

class CompactWizardDialog extends DialogHelper{
    final ExportSettingsPanel owner;

    CompactWizardDialog(ExportSettingsPanel panel, Shell sharedShell, IWizard wizard) {
        super(sharedShell, wizard);
        this.owner = panel;
    }
    @Override
    protected Point getInitialSize() {
        return new Point(SwtUtils.scaleX(520), (SwtUtils.scaleY(460)));
    }
}
