/*
 * Applies the source type combo to the export job, where index 0 means export to server. If an SQL
 * connection exists, its id becomes the target connection. Target editing is then updated and the
 * model saves its own state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ModeToggleListener extends SelectionAdapter {
	final ExportContext treePanel;
	final MigrationToSqlTab treeOwner;

	/**
	 * Constructor
	 */
	ModeToggleListener(ExportContext treePanel, MigrationToSqlTab owner) {
		this.treePanel = treePanel;
		this.treeOwner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		treePanel.model.job.setExportToServer(treePanel.sourceTypeCombo.getSelectionIndex() == 0);

		if(treePanel.model.sqlConnection != null) {
			treePanel.model.job.setTargetConnectionId(treePanel.model.sqlConnection.getConnectionInfo().getId());
		}

		treePanel.updateTargetEditing();
		treePanel.model.saveOwnState();
	}
}
