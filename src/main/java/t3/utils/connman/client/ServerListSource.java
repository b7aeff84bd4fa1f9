/*
 * Single-method supplier of a server list, returned as a raw List.
 */
package t3.utils.connman.client;

import java.util.List;

@FunctionalInterface
public interface ServerListSource {

    List getServers();
}
