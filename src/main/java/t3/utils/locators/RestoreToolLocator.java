/*
 * Adapts restore-command creation to the ToolLocator contract, so executableSupplier reports
 * failures under the name mongorestore. locate delegates to createRestore, which passes the
 * connection and the VersionResolver given at construction.
 */
package t3.utils.locators;

import app.cyretor.RestoreCommand;
import app.cyretor.VersionResolver;
import app.cyretor.CyreTor;
import app.utils.connman.Connection4;
import t3.utils.tool.ToolLocationException;

public class RestoreToolLocator extends ToolLocator {

	private final VersionResolver config;

	public RestoreToolLocator(final VersionResolver config) {
		this.config = config;
	}

	public RestoreCommand createRestore(final Connection4 connection) throws ToolLocationException {
		return RestoreCommand.fromConnection(connection, this.config);
	}

	@Override
	public String toolName() {
		return "mongorestore";
	}

	@Override
	public CyreTor locate(final Connection4 connection) throws ToolLocationException {
		return createRestore(connection);
	}
}
