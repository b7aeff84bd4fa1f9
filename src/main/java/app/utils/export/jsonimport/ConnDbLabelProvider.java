/*
 * Supplies label text for a CsvImportTab's import target by reading the tab's connection,
 * targetDatabase and targetCollection fields directly. Until all three are set, subtitle and names
 * return null, the tooltip asks for a target collection, and isEditable is false.
 */
package app.utils.export.jsonimport;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.NamedExportItem;

class ConnDbLabelProvider implements NamedExportItem
{
	final CsvImportTab owner;
	
	ConnDbLabelProvider( CsvImportTab owner )
	{
		this.owner = owner;
	}

	@Override
	public String getTitle() {
		// The title depends only on csvSource being set and describes a job built on every call.
		return (owner.csvSource == null) ? "" : owner.buildImportJob().describe();
	}

	@Override
	public String getSubtitle() {
		if (isIncomplete())
			return null;

		return owner.connection.getInfo().getDisplayName();
	}

	@Override
	public String getPrimaryName() {
		if( isIncomplete() )
			return null;

		return owner.targetDatabase;
	}

	@Override
	public String getSecondaryName() {
		if( isIncomplete() )
			return null;

		return owner.targetCollection;
	}

	@Override
	public String getPrimaryDescription() {
		return formatPrimary( owner.connection );
	}

	@Override
	public String getSecondaryDescription() {
		return formatSecondary( owner.connection );
	}

	@Override
	public String getTooltip() {
		if( isIncomplete() )
			return "Select target collection";
		else
			return null;
	}

	@Override
	public boolean isEditable() {
		if( isIncomplete() )
			return false;

		// True only when the read-only lock feature is available and the connection is marked
		// read-only.
		return AppInfo.hasFeature( AppFeature.READ_ONLY_LOCK ) && owner.connection.getInfo().isReadOnly();
	}

	private boolean isIncomplete() {
		return (owner.connection == null) || (owner.targetDatabase == null) || (owner.targetCollection == null);
	}
}
