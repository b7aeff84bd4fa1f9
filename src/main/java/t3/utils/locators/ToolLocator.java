/*
 * Locates a MongoDB tool executable for a connection and wraps that lookup in a Supplier that
 * handles failure through dialogs. Subclasses provide locate and toolName. executableSupplier
 * calls locate and maps each kind of failure to a message built around toolName. It then either
 * offers the MongoDB tools preferences page and retries, or points the user at the connection's
 * own settings. The supplier yields the located tool or null.
 */
package t3.utils.locators;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.cyretor.ToolException;
import app.cyretor.CyreTor;
import app.utils.Platform2;
import app.utils.connman.Connection4;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.tool.ToolLocationException;
import t3.utils.tool.ToolSource;
import t3.utils.widgets.SwtUtils;

/**
 * This is something that knows how to locate mongotools for a particular
 * connection.
 */
public abstract class ToolLocator {
	/**
	 * Locate the tool source for the given connection.
	 *
	 * @return The tool command (mongodump, mongorestore ...) for the connection, if one was found.
	 *         Otherwise <b>null</b>.
	 * @throws ToolLocationException
	 *             Thrown if a source cannot be located according to the user's
	 *             settings.
	 */
	public abstract CyreTor locate(final Connection4 connection4) throws ToolLocationException;

	/**
	 * The returned Supplier does nothing until get is called, so location and any dialogs happen
	 * at that time, not when the supplier is created.
	 */
	public Supplier executableSupplier(final Shell shell, final Connection4 connection) {
		return () -> {
			CyreTor source = null;

			final String title = toolName();
			String errorMessage = "";

			try {
				source = locate(connection);

			} catch (final ToolLocationException e) {
				// When no shell can host a dialog, errorMessage stays empty here, and the
				// null-source check below supplies the generic not-located message.
				if (SwtUtils.isWidgetDisposedOrNull(shell)) {
					// shell with which to start dialog not available

				} else {
					final ToolSource sourceType = e.getSourceType();
					// BUNDLED and ON_PATH always yield the not-set text. Other sources yield it
					// only when getDetail is null or empty, and the invalid-location text
					// otherwise. With toolName "mongodump", the text names 'mongodump' and
					// 'mongodump.exe'.
					switch (sourceType) {

						case BUNDLED:
						case ON_PATH:
							errorMessage = String.format("A little configuration is required before we get going.\n\n"
											+ "This option requires access to a '%s' executable in order to operate. It is called "
											+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
											+ "The current settings state to use the '%s' "
											+ "executable at a specified file path, but the file path is "
											+ "currently not set.", toolName(),
									toolName(), toolName(), toolName());
							break;

						default:
							if (Strings.isNullOrEmpty(e.getDetail())) {
								errorMessage = String.format("A little configuration is required before we get going.\n\n"
												+ "This option requires access to a '%s' executable in order to operate. It is called "
												+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
												+ "The current settings state to use the '%s' "
												+ "executable at a specified file path, but the file path is "
												+ "currently not set.", toolName(),
										toolName(), toolName(), toolName());
							} else {
								errorMessage = String.format("A little configuration is required before we get going.\n\n"
																+ "This option requires access to a '%s' executable in order to operate. It is called "
																+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
																+ "The current settings state to use the '%s' "
																+ "executable at a specified file path, but it is "
																+ "currently set to an invalid location.", toolName(),
														toolName(), toolName(), toolName());
							}
							break;
					}
				}

			} catch (final ToolException e) {
				Logger.debug(e);
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
								+ "This option requires access to a '%s' executable in order to operate. It is called "
								+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
								+ "A valid executable could not be located.", toolName(),
						toolName(), toolName());
				// The Ubuntu version notes are appended only for ToolException failures, never for
				// location or other errors.
				if (Platform2.isUbuntu22_04()) {
					errorMessage += "\n\nNote that on Ubuntu 22.04, MongoDB Tools below version 4.2 are not supported.";

				} else if (Platform2.isUbuntu20_04()) {
					errorMessage += "\n\nNote that on Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported.";
				}

			} catch (final Exception e) {
				Logger.debug(e);
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
								+ "This option requires access to a '%s' executable in order to operate. It is called "
								+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
								+ "There was an error locating an executable:\n\n%s", toolName(),
						toolName(), toolName(), e.getMessage());
			}
			// Catches the case where locate returned null without throwing, as the locate contract
			// allows.
			if (errorMessage.isEmpty() && source == null) {
				errorMessage = String.format("A little configuration is required before we get going.\n\n"
								+ "This option requires access to a '%s' executable in order to operate. It is called "
								+ "'%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\n"
								+ "A valid executable could not be located.", toolName(),
						toolName(), toolName());
			}
			if (!errorMessage.isEmpty()) {
				// Only connections on global tool settings are offered the preferences page and a
				// retry. The rest are told to use the Connection Settings dialog, and source stays
				// null.
				if (connection.usesGlobalToolSettings()) {
					final int i = MessageDialogs.showChoice(shell, title, errorMessage
									+ "\n\nPlease select 'Configure' below if you " + "wish to update the settings.",
							3, new String[] { "Configure", "Cancel" }, 0);
					switch (i) {
						// Index 0 is 'Configure'. Cancel or any other result skips preferences but
						// still reaches the retry.
						case 0:
							DialogLauncher.showPreferences(shell, SettingsCategory2.MONGODB_TOOLS);
							break;
					}
					// A failed retry is only logged, which leaves source null as it was on entry.
					try {
						// Nothing was found...try again, in case there's something now
						source = locate(connection);
					} catch (final Exception e) {
						Logger.error(e);
					}

				} else {
					MessageDialogs.showInformation(shell, title, errorMessage
							+ "\n\nPlease update the settings in the "
							+ "'Connection Settings' dialog, which is "
							+ "accessible from the 'Connection Manager'");
				}
			}
			
			// Null here means no executable was located, even after any retry.
			return source;
		};
	}

	/**
	 * Supplies the dialog title and every %s in the messages above. The Windows name is made by
	 * appending '.exe' to it.
	 */
	protected abstract String toolName();
}
