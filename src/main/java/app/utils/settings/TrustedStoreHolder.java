/*
 * Holds one shared store named "trusted-store" and saves it from a low-priority shutdown hook.
 */
package app.utils.settings;

import app.utils.AppInfo;

public class TrustedStoreHolder
{
	public static KeyValueStore getTrustedStore()
	{
		return trustedStore;
	}

	private static final KeyValueStore trustedStore = KeyValueStore.forName( "trusted-store" );

	static
	{
		AppInfo.addLowPriorityShutdownHook( trustedStore::save );
	}
}
