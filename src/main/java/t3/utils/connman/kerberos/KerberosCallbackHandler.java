/*
 * JAAS callback handler for Kerberos login that answers name and password requests from a static
 * username and password shared by every instance, prompting through SWT dialogs when no password
 * is stored. Text output is shown in an information dialog and logged; confirmation requests open
 * a ConfirmationDialog. Each UI step runs via Display.syncExec, so the login thread blocks until
 * the dialog closes. Password handling is serialised on a static lock, so concurrent logins wait
 * while one user prompt runs and then reuse the password it stored.
 */
package t3.utils.connman.kerberos;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.CredentialsDialog;
import t3.utils.gui.dialogs.AuthPromptType;

public class KerberosCallbackHandler implements CallbackHandler {
	// This is just a flag to hold the parallel execution on
	// previous cached password call or on the call of asking to
	// the UI dialog.
	private static final Object lock = new Object();

	/**
	 * Static state shared by every handler instance, set from outside through setUsername and
	 * setPassword.
	 */
	private static String username = null;
	private static char[] password = null;

	/**
	 * Zeroes the previous array before replacing it and stores a copy, so the caller can wipe its
	 * own array afterwards.
	 */
	public static void setPassword(char[] password) {
		Logger.debug("On thread ID {0} setting password", threadDescription());

		if (KerberosCallbackHandler.password != null)
			Arrays.fill(KerberosCallbackHandler.password, '0');

		if (password == null)
			KerberosCallbackHandler.password = null;
		else
			KerberosCallbackHandler.password = Arrays.copyOf(password, password.length);
	}

	public static void setUsername(String username) {
		Logger.debug("On thread ID {0} username={1}", threadDescription(), username);
		KerberosCallbackHandler.username = username;
	}

	protected static String getUsername() {
		Logger.debug("Username: {0}", KerberosCallbackHandler.username);
		return KerberosCallbackHandler.username;
	}

	/**
	 * Return the cached password characters array.
	 */
	protected static char[] getPassword() {
		// Logs only a mask, never the characters.
		Logger.debug("Password char array: {0}", KerberosCallbackHandler.password == null ? null : "********");
		// Returns the stored array itself, so a later setPassword or clearPassword also zeroes
		// what callers are holding.
		return password;
	}

	public static void clearPassword() {
		Logger.debug("On Thread ID {0} : Deleting passwords from memory", threadDescription());

		if (KerberosCallbackHandler.password != null)
			Arrays.fill(KerberosCallbackHandler.password, '0');

		KerberosCallbackHandler.password = null;
	}

	private static String threadDescription() {
		return String.format("%d (%s)", Thread.currentThread().getId(), Thread.currentThread().getName());
	}

	@Override
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		Logger.debug("On thread ID {0} with callbacks {1}", threadDescription(),
				Arrays.asList(callbacks).stream().map(callback -> callback.getClass().toString()).collect(Collectors.toList()));

		// Callbacks are handled in array order; an unknown callback type or message type stops the
		// loop with UnsupportedCallbackException, leaving later callbacks unhandled.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof TextOutputCallback) {
				// display the message according to the specified type
				TextOutputCallback toc = (TextOutputCallback) callbacks[i];
				String prefix = "";

				switch (toc.getMessageType()) {
				case TextOutputCallback.INFORMATION:
					prefix = "";
					break;

				case TextOutputCallback.WARNING:
					prefix = "Warning: ";
					break;

				case TextOutputCallback.ERROR:
					prefix = "Error: ";
					break;

				default:
					throw new UnsupportedCallbackException(callbacks[i], "Unrecognized message type");
				}

				String message = toc.getMessage();

				if (message != null)
					prefix += message;

				final String fullMessage = prefix;

				// Every type is shown as an information dialog; the type only picks the prefix, so
				// ERROR with message "bad" displays "Error: bad".
				Display.getDefault().syncExec(() -> {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Kerberos Authentication", fullMessage);
				});

				// Logged at error level for every message type, including INFORMATION.
				Logger.error(fullMessage);
			} else if (callbacks[i] instanceof NameCallback) {
				NameCallback nc = (NameCallback) callbacks[i];

				// A missing username becomes an empty name rather than null.
				final String defaultName = Strings.nullToEmpty(KerberosCallbackHandler.getUsername());

				nc.setName(defaultName);
				Logger.debug("On Thread ID {0} handled the username request and set to {1}", threadDescription(), defaultName);
			} else if (callbacks[i] instanceof PasswordCallback) {
				PasswordCallback pc = (PasswordCallback) callbacks[i];

				// This is to hold the parallel execution on preparing the password characters
				synchronized (lock) {
					char[] cachedPassword = KerberosCallbackHandler.getPassword();

					// An empty array counts as no stored password, so the user is prompted.
					if (cachedPassword != null && cachedPassword.length > 0) {
						pc.setPassword(cachedPassword);
						Logger.debug("On Thread ID {0} handled the password request, returned cached password.", threadDescription());
					} else {
						final String user = getUsername();

						// syncExec makes the dialog fill the password callback before this thread
						// goes on; on cancel or exception the callback gets no password.
						Display.getDefault().syncExec(() -> {
							CredentialsDialog clearListener = null;

							try {
								clearListener = new CredentialsDialog(Display.getDefault().getActiveShell(), "Kerberos (GSSAPI) Authentication: Password", String.format(
										"Please provide the authentication details to connect to your MongoDB server.%n%s will obtain the Kerberos Service Ticket from your local KDC.",
										AppInfo.getName()), user, AuthPromptType.KERBEROS);

								int response = clearListener.open();

								// Only response 0 stores the password; any other response leaves
								// both the stored value and the callback unset.
								if (0 == response) {
									// Stores the entered password so threads waiting on the lock,
									// and later callbacks, reuse it instead of prompting again.
									setPassword(clearListener.getPassword());
									pc.setPassword(clearListener.getPassword());
									return;
								}
							} catch (Exception e) {
								Logger.error(e, "Failed to prompt for credentials");
							} finally {
								if (null != clearListener) {
									// Runs on every outcome, including the return after a
									// successful entry.
									clearListener.close();
								}
							}
						});

						Logger.debug("On Thread ID {0} handled the password request by asking the user for the password", threadDescription());
					}
				}
			} else if (callbacks[i] instanceof ConfirmationCallback) {
				ConfirmationCallback confirmationCallback = (ConfirmationCallback) callbacks[i];

				try {
					// Exceptions from showing the dialog are logged and not rethrown, so the
					// callback keeps whatever selection it already had.
					Display.getDefault().syncExec(() -> {
						new ConfirmationDialog(this, Display.getDefault().getActiveShell(), "Confirm", null, confirmationCallback.getPrompt(), MessageDialog.CONFIRM,
								confirmationCallback.getOptions(), confirmationCallback.getDefaultOption(), confirmationCallback).open();
					});

				} catch (Exception e) {
					Logger.error(e, "Error asking user confirmation through UI MessageDialog on Thread ID {0}", threadDescription());
				}
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}
}
