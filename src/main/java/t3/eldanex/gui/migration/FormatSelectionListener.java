package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SQL format combo of the overview: sets the job's target format (the combo's items follow the
 * context's formats list).
 */
class FormatSelectionListener extends SelectionAdapter {
	final ExportContext context;
	final MigrationToSqlTab tab;

	FormatSelectionListener(ExportContext context, MigrationToSqlTab tab) {
		this.context = context;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		int index = context.formatCombo.getSelectionIndex();
		if (index >= 0 && !context.formats.get(index).equals(tab.job.getTargetSqlFormat())) {
			tab.job.setTargetSqlFormat(context.formats.get(index));
			tab.scheduleRefresh();
		}
	}
}
