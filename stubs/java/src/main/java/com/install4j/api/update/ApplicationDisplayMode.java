/*
 * Stand-in for the installer's update API (com.install4j.api.update.ApplicationDisplayMode),
 * which is not served: how an update check shows itself.
 */
package com.install4j.api.update;

public enum ApplicationDisplayMode {
	GUI,
	CONSOLE,
	UNATTENDED
}
