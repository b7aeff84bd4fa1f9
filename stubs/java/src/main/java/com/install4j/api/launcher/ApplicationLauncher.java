/*
 * Stand-in for the installer's launcher API (com.install4j.api.launcher.ApplicationLauncher),
 * which is not served. This program was not installed by that installer, so there is no launcher
 * that could start one of its applications: every launch fails with an IOException.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class ApplicationLauncher {

	/** Told when a launched application exits or is about to shut down. */
	public interface Callback {
		void exited(int exitValue);

		void prepareShutdown();
	}

	private ApplicationLauncher() {
	}

	public static void launchApplication(String applicationId, String[] arguments, boolean runAsAdmin, Callback callback) throws IOException {
		throw new IOException("Application " + applicationId + " cannot be launched: the program was not started by an installer launcher");
	}
}
