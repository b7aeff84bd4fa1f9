package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.NamedExportItem;

/**
 * Describes the job for export: its title, connection description and connection warnings.
 */
class ConnectionInfoProvider implements NamedExportItem
{
	final DataMaskingTab presenter;
	final MappingController tab;

	ConnectionInfoProvider(MappingController tab, DataMaskingTab presenter)
	{
		this.tab = tab;
		this.presenter = presenter;
	}

	@Override
	public String getTitle()
	{
		return tab.dataMaskingTab.job.getTitle();
	}

	@Override
	public String getSubtitle()
	{
		var       id = tab.dataMaskingTab.job.getConnectionId();
		// A job without a connection id, or with an unknown one, has no subtitle.
		if (id == null) return null;
		var ruptureWrapper = ConnectionManager2.getInstance();
		var subtitle       = (Connection4)ruptureWrapper.findConnection(id);
		return (subtitle != null) ? subtitle.getDescription() : null;
	}

	@Override
	public String getTooltip()
	{
		var conn = tab.dataMaskingTab.getSourceConnection();
		var ruptureWrapper = ConnectionManager2.getInstance();
		var subtitle       = conn == null ? null : ruptureWrapper.findConnection(conn.getId());
		// A known connection needs no tooltip.
		if (subtitle != null) return null;
		if (conn != null)
			tab.dataMaskingTab.setSourceConnection(null);
		return "Select source connection";
	}

	@Override
	public boolean isEditable()
	{
		var conn = tab.dataMaskingTab.getSourceConnection();
		var ruptureWrapper = ConnectionManager2.getInstance();
		var subtitle       = conn == null ? null : ruptureWrapper.findConnection(conn.getId());
		// Unknown or missing connections report not editable.
		if (subtitle == null) return false;
		return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.getSettings().isReadOnly();
	}
}
