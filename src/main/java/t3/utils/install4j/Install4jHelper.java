/*
 * Gives static pass-throughs to install4j's launcher, update checker, compiler-variable and
 * splash-screen APIs. Callers can launch applications, run scheduled updates and query for updates
 * through this package's own UpdateDescriptorEntry and UserCanceledException. Those two classes
 * wrap the install4j types. Each method is stateless and hands its arguments straight to the
 * matching install4j call.
 */
package t3.utils.install4j;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.launcher.SplashScreen;
import com.install4j.api.launcher.Variables;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;

import java.io.IOException;

import app.utils.Marker;

public class Install4jHelper implements Marker {
	// -------------------------------------------------------------------------
	// ApplicationLauncher
	// -------------------------------------------------------------------------
	public static void launchApplication(String applicationId, String[] arguments,
			boolean runAsAdmin, Callback callback) throws java.io.IOException {
		// The given callback is this package's Callback, so exit and shutdown events reach
		// whatever consumer and runnable it was built with.
		ApplicationLauncher.launchApplication(applicationId, arguments, runAsAdmin, callback);
	}
	
	// -------------------------------------------------------------------------
	// UpdateChecker
	// -------------------------------------------------------------------------
	public static void executeScheduledUpdate(java.util.List updateDescriptorEntries, 
                                              boolean cleanupAutomatically, 
                                              Runnable callbackOnExit) {
		// The entry list and exit runnable go to install4j unchanged, so the list's element type
		// is whatever install4j expects.
		UpdateChecker.executeScheduledUpdate(updateDescriptorEntries, cleanupAutomatically, callbackOnExit);
	}
	
	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	public static String getCompilerVariable(String varname) throws IOException {
		return Variables.getCompilerVariable(varname);
	}
	
	// -------------------------------------------------------------------------
	// UpdateChecker
	// -------------------------------------------------------------------------
	public static boolean isUpdateScheduled() {
		return UpdateChecker.isUpdateScheduled();
	}
	
	/**
	 * Returns a wrapped entry when the descriptor at the URL offers an update, or null when it
	 * does not. An install4j cancellation is rethrown as this package's UserCanceledException with
	 * the original as its cause.
	 */
	public static UpdateDescriptorEntry getPossibleUpdateEntry(String updateDescriptorUrl) throws IOException, UserCanceledException {
		try {
			// UNATTENDED mode fetches the descriptor without showing install4j dialogs.
			com.install4j.api.update.UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor (
							updateDescriptorUrl, ApplicationDisplayMode.UNATTENDED);
			com.install4j.api.update.UpdateDescriptorEntry updateDescriptorEntry = updateDescriptor.getPossibleUpdateEntry();
			
			if (updateDescriptorEntry != null)
				return new UpdateDescriptorEntry(updateDescriptorEntry);
			else
				return null;
		} catch (com.install4j.api.context.UserCanceledException e) {
			throw new UserCanceledException(e);
		} catch (IOException e) {
			// I/O failures pass through unchanged, so callers see the original exception.
			throw e;
		}
	}
	
	// -------------------------------------------------------------------------
	// SplashScreen
	// -------------------------------------------------------------------------
	public static void hideSplashScreen() {
		try {
			// A failure to reach the splash screen is swallowed, so callers never have to handle
			// it.
			SplashScreen.hide();
		} catch (com.install4j.api.launcher.SplashScreen.ConnectionException e) {
			// ignored
		}
	}
}
