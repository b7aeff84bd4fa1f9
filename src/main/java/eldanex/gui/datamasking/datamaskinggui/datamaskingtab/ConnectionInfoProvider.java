package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.NamedExportItem;

/**
 * Describes the job's source or target connection for its selector: the connection name as title,
 * its description as subtitle, and a tooltip asking for a connection when none (or an unknown one)
 * is set.
 */
class ConnectionInfoProvider implements NamedExportItem
{
	final DataMaskingTab presenter;
	final MappingController tab;
	private final boolean target;

	ConnectionInfoProvider(MappingController tab, DataMaskingTab presenter, boolean target)
	{
		this.tab = tab;
		this.presenter = presenter;
		this.target = target;
	}

	private Connection3 connection()
	{
		return target ? presenter.getTargetConnection() : presenter.getSourceConnection();
	}

	/** The saved connection the job points at, or null. */
	private Connection4 savedConnection()
	{
		var id = target ? presenter.job.getTargetConnectionId() : presenter.job.getSourceConnectionId();
		return id == null ? null : (Connection4) ConnectionManager2.getInstance().findConnection(id);
	}

	@Override
	public String getTitle()
	{
		Connection4 saved = savedConnection();
		return saved != null ? saved.getName() : (target ? "Select target connection" : "Select source connection");
	}

	@Override
	public String getSubtitle()
	{
		Connection4 saved = savedConnection();
		return saved != null ? saved.getDescription() : null;
	}

	@Override
	public String getTooltip()
	{
		// A known connection needs no tooltip.
		return savedConnection() != null && connection() != null ? null
				: (target ? "Select target connection" : "Select source connection");
	}

	/** True for a read-only connection when the read-only lock feature is on. */
	@Override
	public boolean isEditable()
	{
		var conn = connection();
		if (conn == null || savedConnection() == null) return false;
		return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && conn.getSettings().isReadOnly();
	}
}
