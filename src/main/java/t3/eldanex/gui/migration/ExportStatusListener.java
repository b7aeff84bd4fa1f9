/*
 * Receives export results and registers an id with the Dialogs singleton on the calling thread. It
 * then moves to the UI thread and reloads the mappings of any unit editor still open for that
 * unit. Completion registers the tab job's id, while failure registers the unit context's id.
 */
package t3.eldanex.gui.migration;

import t3.utils.importexport.Dialogs;
import t3.utils.sqlexport.ExportResultListener;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.widgets.SwtUtils;

class ExportStatusListener implements ExportResultListener
{
	final MigrationToSqlTab panel;
	
	ExportStatusListener(MigrationToSqlTab panel)
	{
		this.panel=panel;
	}

	@Override
	public void onCompleted(ExportUnit unit, String text)
	{
		Dialogs.getInstance().register(panel.job.getId());

		// SWT widgets may only be touched on the UI thread, so the lookup and the reload run
		// there.
		SwtUtils.runInUiThread(() ->
		{
			if(panel.openMappings.containsKey(unit))
			{
				UnitEditorDialog dialog=(UnitEditorDialog)panel.openMappings.get(unit);
				
				// The editor may have been closed before this runnable ran, so a disposed dialog
				// is skipped.
				if(dialog.isDisposed())
				{
					return;
				}
				
				dialog.reloadMappings();
			}
		});
	}
	
	@Override
	public void onFailed(ExportUnit unit, Throwable error)
	{
		Dialogs.getInstance().register(unit.getContext().getId());

		SwtUtils.runInUiThread(() ->
		{
			if(panel.openMappings.containsKey(unit))
			{
				UnitEditorDialog dialog=(UnitEditorDialog)panel.openMappings.get(unit);
				
				if(dialog.isDisposed())
				{
					return;
				}
				
				dialog.reloadMappings();
			}
		});
	}
}
