/*
 * Proxy of type CUSTOM whose protocol, host and port all come from the caller.
 */
package t3.utils.proxy;

public class CustomConnectionProxy extends ConnectionProxy {

    public CustomConnectionProxy(ProxyProtocol protocol, String host, int port) {
        super(ProxyType.CUSTOM, protocol, host, port);
    }
}
