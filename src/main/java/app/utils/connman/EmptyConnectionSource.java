/*
 * A ConnectionProvider that yields no connections. getConnections returns an immutable empty list,
 * so adding to it throws.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.List;

class EmptyConnectionSource implements ConnectionProvider {

    @Override
    public List getConnections() {
        return Collections.emptyList();
    }

    @Override
    public String getImplementationName() {
        return "";
    }
}
