/*
 * Host-and-port pair that implementations expose through two getters.
 */
package t3.utils.net;

public interface Endpoint {
    String getHost();

    int getPort();
}
