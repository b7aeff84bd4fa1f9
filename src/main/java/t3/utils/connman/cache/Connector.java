/*
 * Opens a connection; any throwable it raises is stored by CachedConnectionProvider as its
 * failure.
 */
package t3.utils.connman.cache;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;

public interface Connector {
	Connection3 connect(Connection4 connectionInfo) throws Throwable;
}
