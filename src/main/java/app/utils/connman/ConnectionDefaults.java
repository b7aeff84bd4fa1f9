package app.utils.connman;

import org.eclipse.swt.SWT;

import app.utils.AppInfo;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Shared settings of the connection import dialogs.
 */
final class ConnectionDefaults {

	/**
	 * The file types offered when connections are imported from a file of connection strings.
	 */
	static final String[] SUPPORTED_TYPES = { "*.txt", "*.*" };

	/**
	 * Holds only static members, so no instance is ever created.
	 */
	private ConnectionDefaults() {
	}

	/**
	 * Layout of a dialog page that fills the dialog.
	 */
	static LayoutDataBuilder defaultLayoutData() {
		// Fills both directions and grabs extra space in both, so the page stretches as the dialog
		// is resized.
		return LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true);
	}

	/**
	 * Why the connection cannot be imported, or an empty string when it can: connections using
	 * Kerberos, LDAP or OIDC need a license with the enterprise features, as in the connection list.
	 */
	static String authModeWarning(Connection2 connection) {
		// Only a Connection4 can produce a warning. Any other connection type, or a license with
		// the enterprise features, gives the empty string, so callers test for emptiness rather
		// than null.
		if (connection instanceof Connection4 && ((Connection4) connection).requiresEnterpriseUri()
				&& !AppInfo.getLicense().isEnterprise()) {
			return String.format("The connection \"%s\" uses %s authentication, which your license does not include.",
					connection.getName(), ((Connection4) connection).getAuthenticationMode().getDisplayName());
		}
		return "";
	}
}
