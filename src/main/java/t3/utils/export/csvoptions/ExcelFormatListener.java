package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.formatoptions.ExcelOptions;

/**
 * Radio button of one Excel format: selecting it makes that format the unit's format (which also
 * changes the target file's extension).
 */
class ExcelFormatListener extends SelectionAdapter
{
	final ExportSettingsPanel panel;
	/**
	 * One listener per radio button; its format is fixed when it is constructed.
	 */
	final ExcelOptions.ExcelFormat format;

	ExcelFormatListener(ExportSettingsPanel panel, ExcelOptions.ExcelFormat format)
	{
		this.panel = panel;
		this.format = format;
	}

	@Override public void widgetSelected(SelectionEvent e)
	{
		// Radio buttons also report the button that loses the selection; only the new choice counts.
		if (!((Button) e.widget).getSelection())
		{
			return;
		}
		// The format is applied before changeAction runs, so listeners see the new format and
		// extension.
		panel.applyExcelFormat(format);
		panel.changeAction.run();
	}
}
