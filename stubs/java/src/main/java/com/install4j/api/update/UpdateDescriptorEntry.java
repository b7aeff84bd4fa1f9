/*
 * Stand-in for the installer's update API (com.install4j.api.update.UpdateDescriptorEntry), which
 * is not served: one update offered by an update descriptor.
 */
package com.install4j.api.update;

public class UpdateDescriptorEntry {

	private final String newVersion;
	private final boolean archive;
	private final boolean singleBundle;
	private final boolean downloaded;

	public UpdateDescriptorEntry(String newVersion, boolean archive, boolean singleBundle, boolean downloaded) {
		this.newVersion = newVersion;
		this.archive = archive;
		this.singleBundle = singleBundle;
		this.downloaded = downloaded;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public boolean isArchive() {
		return archive;
	}

	public boolean isSingleBundle() {
		return singleBundle;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
