/*
 * Contract for getting a connection and its details, with release ending one caller's use.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;

public interface ConnectionProvider {
	Connection4 getConnectionInfo();

	Connection3 getConnection() throws ConnectionException;

	void release();
}
