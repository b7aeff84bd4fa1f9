/*
 * Stand-in for the installer's update checker (com.install4j.api.update.UpdateChecker), which is
 * not served. Updates through the installer only exist for installations it made; this program was
 * not installed by it, so no update applies and none is ever scheduled.
 */
package com.install4j.api.update;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import com.install4j.api.context.UserCanceledException;

public class UpdateChecker {

	private UpdateChecker() {
	}

	/** A descriptor with no update for this installation. */
	public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode mode) throws UserCanceledException, IOException {
		return new UpdateDescriptor(Collections.emptyList());
	}

	public static boolean isUpdateScheduled() {
		return false;
	}

	/** Nothing is scheduled, so there is nothing to execute. */
	public static void executeScheduledUpdate(List<?> updateDescriptorEntries, boolean cleanupAutomatically, Runnable callbackOnExit) {
	}
}
