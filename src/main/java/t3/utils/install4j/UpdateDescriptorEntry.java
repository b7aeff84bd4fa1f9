/*
 * Wraps an install4j update entry and exposes only four of its read-only properties, so callers
 * outside this package need not use install4j types.
 */
package t3.utils.install4j;

import app.utils.Marker;

public class UpdateDescriptorEntry implements Marker {
	private com.install4j.api.update.UpdateDescriptorEntry entry;
	
	public UpdateDescriptorEntry(com.install4j.api.update.UpdateDescriptorEntry entry) {
		// The entry is stored as given, and each getter calls it directly.
		this.entry = entry;
	}
	
	public boolean isArchive() {
		return entry.isArchive();
	}
	public boolean isSingleBundle() {
		return entry.isSingleBundle();
	}
	public boolean isDownloaded() {
		return entry.isDownloaded();
	}
	public String getNewVersion() {
		return entry.getNewVersion();
	}
}
