/*
 * Immutable value holding a proxy protocol, host and port, which toProxy turns into a
 * java.net.Proxy. equals compares exact classes, so a ProxyParameters never equals a subclass
 * instance such as a ConnectionProxy.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

public class ProxyParameters {

    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyParameters(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Builds a new address on each call, where InetSocketAddress resolves the host and throws
     * IllegalArgumentException for a null host or a port outside 0 to 65535. NONE and any other
     * protocol give Proxy.NO_PROXY. Example: NONE with port 8080 still means a direct connection.
     */
    public Proxy toProxy() {
        switch (protocol) {
            case HTTP:
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
            case SOCKS:
                return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, port));
            default:
                return Proxy.NO_PROXY;
        }
    }

    @Override
    public String toString() {
        return "ProxyParameters{" +
                "protocol='" + protocol + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProxyParameters that = (ProxyParameters) o;

        return port == that.port &&
                Objects.equals(protocol, that.protocol) &&
                Objects.equals(host, that.host);

    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, port);
    }
}
