/*
 * Stand-in for the installer's splash screen API (com.install4j.api.launcher.SplashScreen),
 * which is not served. Without an installer launcher there is no splash screen to talk to:
 * hide() reports that no connection could be made.
 */
package com.install4j.api.launcher;

public class SplashScreen {

	/** No splash screen of an installer launcher could be reached. */
	public static class ConnectionException extends Exception {
		public ConnectionException(String message) {
			super(message);
		}
	}

	private SplashScreen() {
	}

	public static void hide() throws ConnectionException {
		throw new ConnectionException("No installer launcher splash screen");
	}
}
