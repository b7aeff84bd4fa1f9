/*
 * Chooses the proxy Azure clients should use and turns it into ProxyOptions, or returns null for a
 * direct connection. Without a separate license-manager config it takes the general settings'
 * proxy. With one in SYSTEM mode it asks the system selector about the product site over HTTPS and
 * HTTP and picks the best answer.
 */
package t3.common.auth.proxy;

import com.azure.core.http.ProxyOptions;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

import app.utils.UriUtil;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.settings.ProxySettings;

/**
 * Builds the proxy options for Azure clients from the application's proxy preferences, including
 * basic auth credentials.
 */
public class AzureProxyResolver {

  public static final String PRODUCT_SITE_HTTPS = "https://product.example";
  public static final String PRODUCT_SITE_HTTP = "http://product.example";

  private final SystemProxyLookup proxyLookup;

  public AzureProxyResolver() {
    this(new SystemProxyLookup());
  }

  AzureProxyResolver(final SystemProxyLookup proxyLookup) {
    this.proxyLookup = proxyLookup;
  }

  public ProxyOptions resolve() {
    Proxy proxy = null;
    final ProxySettings proxySettings = ProxySettings.getInstance();
    final boolean useDifferentProxyForAzureOps = proxySettings.isUseDifferentProxyConfigForLicenseManager();
    if (!useDifferentProxyForAzureOps) {
      proxy = proxySettings.toProxy();
    }

    // With a separate config in any mode other than SYSTEM, proxy stays null and resolve returns
    // null.
    if (useDifferentProxyForAzureOps &&  proxySettings.getProxyConfigForLicenseManager().getMode().equals(ProxyMode.SYSTEM)) {
      proxy = getProductSiteProxy();

    }

    // Null and DIRECT both mean no proxy, so no options are built.
    if (proxy != null &&  !proxy.type().equals(Proxy.Type.DIRECT)) {
      return buildProxyOptions(proxy, toSocketAddress(proxy));
    }

    return null;
  }


  private Proxy getProductSiteProxy() {
    final Proxy https = lookupProxy(PRODUCT_SITE_HTTPS);
    final Proxy http  = lookupProxy(PRODUCT_SITE_HTTP);
    // Both schemes are queried because the system may set a different proxy for each scheme.
    return pickBestProxy(https, http);
  }

  private Proxy pickBestProxy(final Proxy https, final Proxy http) {
    // Prefer an HTTP proxy
    if (isProxyOfType(https, Proxy.Type.HTTP)) return https;
    if (isProxyOfType(http,  Proxy.Type.HTTP)) return http;

    // Fallback to a SOCKS proxy
    if (isProxyOfType(https, Proxy.Type.SOCKS)) return https;
    if (isProxyOfType(http, Proxy.Type.SOCKS)) return http;


    // No proxy in the system proxies
    return https != null ? https : Proxy.NO_PROXY;
  }

  private boolean isProxyOfType(final Proxy proxy, final Proxy.Type expectedType) {
    return proxy != null && proxy.type() == expectedType;
  }

  private Proxy lookupProxy(final String address) {
    final URI uri = UriUtil.toUri(address);
    return this.proxyLookup.selectProxy(uri);
  }

  private InetSocketAddress toSocketAddress(final Proxy proxy) {
    if (proxy.address() instanceof  InetSocketAddress) {
      return (InetSocketAddress) proxy.address();
    }
    // A non-DIRECT proxy whose address is null or not an InetSocketAddress fails here, so resolve
    // throws instead of returning.
    throw new IllegalArgumentException("Invalid or missing proxy address.");
  }

  private ProxyOptions buildProxyOptions(final Proxy proxy, final InetSocketAddress address) {
    // SOCKS maps to SOCKS5 and every other type maps to HTTP.
    final ProxyOptions.Type type = proxy.type() == Proxy.Type.SOCKS
        ? ProxyOptions.Type.SOCKS5
        : ProxyOptions.Type.HTTP;

    final ProxyOptions proxyOptions = new ProxyOptions(type, address);

    final ProxySettings proxySettings = ProxySettings.getInstance();
    final String username = proxySettings.getProxyConfigForLicenseManager().getUsername();
    final EncryptedString encryptedPassword = proxySettings.getProxyConfigForLicenseManager().getPassword();

    // Credentials come from the license-manager config whichever proxy was chosen, and are set
    // only when the username is not blank.
    if (!StringUtils.isBlank(username)) {
      proxyOptions.setCredentials(username, encryptedPassword.getPassword());
    }
    return proxyOptions;
  }

}
