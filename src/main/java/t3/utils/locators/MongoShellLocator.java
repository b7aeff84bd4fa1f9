/*
 * Builds a deferred lookup for a connection's MongoDB shell executable. The supplier from
 * shellSupplier tries createShell and turns any failure into a user-facing message. It then either
 * offers the IntelliShell preferences page and retries, or tells the user to edit the connection's
 * own settings. It mirrors ToolLocator.executableSupplier but stands alone, keying on
 * ToolDescriptorException and the connection's global shell setting instead of the tool ones. The
 * supplier returns the created tool, or null.
 */
package t3.utils.locators;

import com.google.common.base.Strings;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.cyretor.MongoCliTool;
import app.cyretor.ToolException;
import app.utils.ThrowingSupplier;
import app.utils.connman.Connection4;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.shell2.CaFileSource;
import t3.utils.shell2.ToolDescriptorException;
import t3.utils.widgets.SwtUtils;

public class MongoShellLocator {

	public MongoCliTool createShell(final Connection4 connection) throws ToolDescriptorException {
		return MongoCliTool.fromConnection(connection);
	}

	public SettingsCategory2 settingsPage() {
		return SettingsCategory2.INTELLISHELL;
	}

	public ThrowingSupplier shellSupplier(final Shell shell, final Connection4 connection) {
		return () -> {
			MongoCliTool tool = null;
			final String title = "MongoDB Shell";
			String errorMessage = "";

			try {
				tool = createShell(connection);

			} catch (final ToolDescriptorException e) {
				// With no usable shell, no dialog text is built here. errorMessage stays empty,
				// and the null-tool check below fills in the generic message.
				if (SwtUtils.isWidgetDisposedOrNull(shell)) {
					// shell with which to start dialog not available

				} else {
					final CaFileSource source = e.getSource();
					final String unsetMessage = String.format(
							"A little configuration is required before we get going.\n\n" +
									"This option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called "
									+ "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
									"The current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but the file path is "
									+ "currently not set.");
					// BUNDLED and ON_PATH sources always get the not-set text. Any other source
					// gets it only when the exception carries no path; otherwise it gets the
					// invalid-location text.
					switch (source) {
						case ON_PATH:
						case BUNDLED:
							errorMessage = unsetMessage;
							break;
						default:
							if (Strings.isNullOrEmpty(e.getPath())) {
								errorMessage = unsetMessage;
							} else {
								errorMessage = String.format(
										"A little configuration is required before we get going.\n\n" +
												"This option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called "
												+ "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n" +
												"The current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but it is "
												+ "currently set to an invalid location.");
							}
					}
				}

			} catch (final ToolException e) {
				Logger.debug(e);
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
						+ "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called "
						+ "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n"
						+ "A valid executable could not be located.");
			} catch (final Exception e) {
				Logger.debug(e);
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
						+ "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called "
						+ "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n"
						+ "There was an error locating an executable:\n\n%s", e.getMessage());
			}
			// Covers every path that ended with neither a tool nor a message, such as the
			// disposed-shell branch above.
			if (errorMessage.isEmpty() && tool == null) {
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
						+ "This option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called "
						+ "'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\n"
						+ "A valid executable could not be located.");
			}
			if (!errorMessage.isEmpty()) {
				// Connections on global shell settings can be fixed in Preferences, so the user is
				// offered that page. Otherwise the settings belong to the connection, and only an
				// information dialog is shown, with no retry.
				if (connection.usesGlobalShellSettings()) {
					final int i = MessageDialogs.showChoice(shell, title, errorMessage
							+ "\n\nPlease select 'Configure' below if you " + "wish to update the settings.",
							3, new String[] { "Configure", "Cancel" }, 0);
					switch (i) {
					// Only index 0, the 'Configure' button, opens preferences. Cancel or any other
					// result falls straight through to the retry.
					case 0:
						DialogLauncher.showPreferences(shell, settingsPage());
						break;
					}

					// Retried whatever the user chose, in case the settings now point at a valid
					// executable. Unlike the first attempt, this call is not inside a try, so its
					// exception leaves the supplier.
					tool = createShell(connection);

				} else {
					MessageDialogs.showInformation(shell, title, errorMessage
									+ " Please update the settings in the "
									+ "'Connection Settings' dialog, which is "
									+ "accessible from the 'Connection Manager'");
				}
			}
			return tool;
		};

	}
}
