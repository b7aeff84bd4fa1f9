/*
 * Proxy of type NONE whose toProxy always returns Proxy.NO_PROXY, so sockets connect directly.
 */
package t3.utils.proxy;

import java.net.Proxy;

public class DirectConnectionProxy extends ConnectionProxy {
    public DirectConnectionProxy() {
        super(ProxyType.NONE, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return Proxy.NO_PROXY;
    }
}
