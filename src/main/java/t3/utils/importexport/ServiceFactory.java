/*
 * Creates the connector, IO resolver and version resolver used by import and export.
 */
package t3.utils.importexport;

import app.cyretor.VersionResolver;
import t3.utils.connman.cache.Connector;

public interface ServiceFactory {
	Connector createConnection();

	IoResolver createIoResolver();

	VersionResolver createErrorHandler();
}
