/*
 * Opens a connection synchronously through the CursorContext singleton, collecting problems in an
 * ErrorReport.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReport;
import t3.utils.connman.connector.CursorContext;

public class DirectConnector implements Connector {
	@Override
	public Connection3 connect(Connection4 connectionInfo) throws Throwable {
		var report = new ErrorReport();

		Connection3 connection = null;

		try {
			connection = CursorContext.getInstance().connectWith(connectionInfo, report);
		} catch (Exception e) {
			// Logged into the report rather than rethrown, so the report alone decides the outcome
			// below.
			report.logError(e);
		}

		// An unfinished report throws its cause even if a connection object was returned.
		if (!report.isFinished()) {
			final var cause = report.getCause();

			throw cause;
		}

		return connection;
	}
}
