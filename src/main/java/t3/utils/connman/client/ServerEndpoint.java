/*
 * Presents a driver ServerAddress as an Endpoint, taking host and port from it; the cursor context
 * passed in is stored alongside it but is not read by these getters.
 */
package t3.utils.connman.client;

import com.mongodb.ServerAddress;

import t3.utils.connman.connector.CursorContext;
import t3.utils.net.Endpoint;

public class ServerEndpoint implements Endpoint {
    final ServerAddress address;
    final CursorContext owner;

    public ServerEndpoint(CursorContext owner, ServerAddress address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public String getHost() {
        return this.address.getHost();
    }

    @Override
    public int getPort() {
        return this.address.getPort();
    }
}
