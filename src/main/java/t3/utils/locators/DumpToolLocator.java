/*
 * Adapts dump-client creation to the ToolLocator contract, so the shared executableSupplier flow
 * reports failures under the name mongodump. locate simply delegates to createDump, which uses the
 * VersionResolver given at construction.
 */
package t3.utils.locators;

import app.cyretor.DumpClient;
import app.cyretor.VersionResolver;
import app.cyretor.CyreTor;
import app.utils.connman.Connection4;
import t3.utils.tool.ToolLocationException;

public class DumpToolLocator extends ToolLocator {

	private final VersionResolver config;

	public DumpToolLocator(final VersionResolver config) {
		this.config = config;
	}

	public DumpClient createDump(final Connection4 connection) throws ToolLocationException {
		return DumpClient.createFor(connection, config);
	}

	@Override
	public String toolName() {
		return "mongodump";
	}

	@Override
	public CyreTor locate(final Connection4 connection) throws ToolLocationException {
		return createDump(connection);
	}
}
