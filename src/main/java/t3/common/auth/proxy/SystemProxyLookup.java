package t3.common.auth.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Comparator;

import app.utils.ComparatorUtils;

class SystemProxyLookup {
  /**
   * Picks one of the proxies the default selector offers for the URI, preferring HTTP over SOCKS over DIRECT.
   * @return the chosen proxy, or NO_PROXY when the selector offers none
   */
  public Proxy selectProxy(final URI uri) {
    // Orders by the listed types, so the most preferred type gives the minimum.
    final Comparator<Proxy> comparator = Comparator.comparing(
        Proxy::type,
        ComparatorUtils.orderComparator(Proxy.Type.HTTP, Proxy.Type.SOCKS, Proxy.Type.DIRECT)
    );
    return ProxySelector
        .getDefault()
        .select(uri)
        .stream().min(comparator).orElse(Proxy.NO_PROXY);
  }
}
