package t3.common.auth.login;

import org.eclipse.swt.program.Program;

/**
 * Launches the auth page on the system browser
 */
class BrowserLauncher {
  void openUrl(final String authorizeUrl) {
    // Launches with whatever program the platform associates with the URL.
    Program.launch(authorizeUrl);
  }
}
