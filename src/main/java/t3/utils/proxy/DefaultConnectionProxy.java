/*
 * Proxy of type DEFAULT that ignores its own fields and asks ProxySettings for the
 * application-wide proxy on every toProxy call, so setting changes are seen by later calls.
 */
package t3.utils.proxy;

import java.net.Proxy;

public class DefaultConnectionProxy extends ConnectionProxy {
    public DefaultConnectionProxy() {
        super(ProxyType.DEFAULT, ProxyProtocol.NONE, "", 0);
    }

    @Override
    public Proxy toProxy() {
        return t3.utils.settings.ProxySettings.getInstance().toProxy();
    }
}
