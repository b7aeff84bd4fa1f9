/*
 * A wizard dialog for the CSV options panel that opens at a fixed starting size, scaled through
 * SwtUtils.
 */
package t3.utils.export.csvoptions;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.DialogHelper;
import t3.utils.widgets.SwtUtils;

class ExportWizardDialog extends DialogHelper{

    final CsvOptionsPanel owner;
	
	ExportWizardDialog(CsvOptionsPanel owner, Shell shell, IWizard wizard) {
		super(shell, wizard);
		this.owner = owner;
	}

	@Override
	protected Point getInitialSize() {
		// The base size is 520 by 460, passed through scaleX and scaleY separately so that each
		// axis is scaled on its own.
		return new Point(SwtUtils.scaleX(520), SwtUtils.scaleY(460));
	}

	
}
