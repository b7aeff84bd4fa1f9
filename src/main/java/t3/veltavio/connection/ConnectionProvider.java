/*
 * Hands out and releases an open SQL editor connection and exposes the associated SqlConnection
 * settings.
 */
package t3.veltavio.connection;

import t3.veltavio.jdbc.VeltaVioEditor;
import app.utils.connman.ConnectionException;

public interface ConnectionProvider {
    VeltaVioEditor getSqlConnection() throws InterruptedException, ConnectionException;

	void releaseConnection() throws Exception;

	SqlConnection getConnection();
}
