/*
 * Stand-in for the installer's update API (com.install4j.api.update.UpdateDescriptor), which is
 * not served: the updates offered to this installation.
 */
package com.install4j.api.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateDescriptor {

	private final List<UpdateDescriptorEntry> entries;

	public UpdateDescriptor(List<UpdateDescriptorEntry> entries) {
		this.entries = new ArrayList<>(entries);
	}

	/** The newest update that applies to this installation, or null when there is none. */
	public UpdateDescriptorEntry getPossibleUpdateEntry() {
		return entries.isEmpty() ? null : entries.get(entries.size() - 1);
	}
}
