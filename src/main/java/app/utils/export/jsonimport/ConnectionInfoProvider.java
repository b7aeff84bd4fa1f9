/*
 * Adapts the collection import tab's source selection for display as a NamedExportItem. The title
 * comes from the tab's built import job. The subtitle, names and editability read the source
 * connection, database and collection. Until all three are set, the name getters return null, the
 * tooltip prompts for a source collection and the item is not editable.
 */
package app.utils.export.jsonimport;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.NamedExportItem;

class ConnectionInfoProvider implements NamedExportItem {
	final CollectionImportTab wizard;

	ConnectionInfoProvider(CollectionImportTab wizard) {
		this.wizard = wizard;
	}
	
	@Override
	public String getTitle() {
		return wizard.buildImportJob().describe();
	}

	@Override
	public String getSubtitle() {
		if (this.isIncomplete()) return null;
		return wizard.sourceConnection.getInfo().getName();
	}

	@Override
	public String getPrimaryName() {
		if (this.isIncomplete()) return null;
		return wizard.sourceDatabase;
	}

	@Override
	public String getSecondaryName() {
		if (this.isIncomplete()) return null;
		return wizard.sourceCollection;
	}

	@Override
	public String getPrimaryDescription() {
		return this.formatPrimary(wizard.sourceConnection);
	}

	@Override
	public String getSecondaryDescription() {
		return this.formatSecondary(wizard.sourceConnection);
	}

	@Override
	public String getTooltip() {
		if (this.isIncomplete()) return "Select source collection";
		return null;
	}
	
	@Override
	public boolean isEditable() {
		if (this.isIncomplete()) return false;

		// The item is editable only when the READ_ONLY_LOCK feature is enabled and the source
		// connection's info reports a read lock.
		return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && wizard.sourceConnection.getInfo().isReadLock();
	}
	
	private boolean isIncomplete() {
		return wizard.sourceConnection == null || wizard.sourceDatabase == null || wizard.sourceCollection == null;
	}
	
}
