/*
 * Describes how a connection reaches the network: a proxy type layered on the protocol, host and
 * port kept by ProxyParameters. create picks the concrete subclass from the type, and each
 * subclass created there fixes its own type. DefaultConnectionProxy and DirectConnectionProxy drop
 * the protocol, host and port handed to create. equals and hashCode add the type to the parent's
 * fields, and the parent's exact-class check means objects of different subclasses never compare
 * equal.
 */
package t3.utils.proxy;

import java.util.Objects;

/**
 * Class to hold information about the type of connection proxy being defined and extend the generic
 * ProxyParameters class
 */

public abstract class ConnectionProxy extends ProxyParameters {

    private final ProxyType proxyType;

    /**
     * Unknown values fall through to the default branch, and a null proxyType throws
     * NullPointerException from the switch.
     */
    public static ConnectionProxy create(ProxyType proxyType, ProxyProtocol protocol, String host, int port) {
        switch(proxyType) {
            case CUSTOM:
                return new CustomConnectionProxy(protocol, host, port);
            case NONE:
                return new DirectConnectionProxy();
            case DEFAULT:
            default:
                return new DefaultConnectionProxy();
        }
    }

    ConnectionProxy(ProxyType proxyType, ProxyProtocol protocol, String host, int port) {
        super(protocol, host, port);
        this.proxyType = proxyType;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    @Override
    public String toString() {
        return "ConnectionProxyParameters{" +
                "type='" + proxyType + '\'' +
                ", proxy=" + super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ConnectionProxy))
            return false;
        if (!super.equals(o))
            return false;

        ConnectionProxy that = (ConnectionProxy) o;

        return Objects.equals(proxyType, that.proxyType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), proxyType);
    }
}
