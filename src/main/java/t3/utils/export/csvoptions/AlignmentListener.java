/*
 * Stores the alignment picked in the combo in the panel's Excel options, then runs the panel's
 * change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.ExcelOptions;

class AlignmentListener extends SelectionAdapter
{

	final ExportSettingsPanel panel;
	final Combo alignmentCombo;

	AlignmentListener(ExportSettingsPanel exportSettingsPanel,Combo alignmentCombo)
	{
		super();
		this.panel=exportSettingsPanel;
		this.alignmentCombo=alignmentCombo;
	}

	@Override public void widgetSelected(SelectionEvent e1)
	{
		// The combo items are each strategy's toString, so fromString must accept those texts.
		panel.exportModel.getExcelOptions().setAlignmentStrategy(ExcelOptions.AlignmentStrategy.fromString(alignmentCombo.getText()));
		panel.changeAction.run();
	}
}
