package t3.common.auth.proxy;

import java.net.Proxy;

import t3.utils.ai.passwords.EncryptedString;

/**
 * The proxy and proxy credentials that outgoing HTTP requests use, taken from the proxy settings
 * at the time the object is made. With the shared config the network access proxy is used (or none
 * when it is turned off); with a separate config its mode decides: no proxy, or the system's
 * (a null proxy, which leaves the choice to the default proxy selector). The basic auth credentials
 * always come from the separate config.
 */
public class ConnectionSettings {

  private final Proxy proxy;
  private final String proxyUser;
  private final EncryptedString proxyPassword;

  /**
   * Values are kept as given. A null proxy is allowed and means the system's proxy selection.
   */
  public ConnectionSettings(final Proxy proxy, final String proxyUser, final EncryptedString proxyPassword) {
    this.proxy = proxy;
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Built from the proxy settings stored now.
   */
  public static ConnectionSettings current() {
    // Reads the stored settings; from() takes settings that may not be saved yet.
    final t3.utils.settings.ProxySettings settings = t3.utils.settings.ProxySettings.getInstance();
    return build(settings.isUseDifferentProxyConfigForLicenseManager(), settings.toProxy(),
        settings.getProxyConfigForLicenseManager());
  }

  /**
   * Built from the given (not necessarily stored) proxy settings.
   */
  public static ConnectionSettings from(final app.utils.settings.ProxySettings settings) {
    // A disabled network proxy becomes NO_PROXY, not null, so the default proxy selector is not
    // asked.
    final Proxy networkProxy = settings.isProxyEnabled() ? settings.getProxy() : Proxy.NO_PROXY;
    return build(settings.isUseDifferentProxyConfigForLicenseManager(), networkProxy,
        settings.getProxyConfigForLicenseManager());
  }

  private static ConnectionSettings build(final boolean useDifferentConfig, final Proxy networkProxy,
      final ProxySettings separateConfig) {
    // The separate config's proxy may be null, which leaves the choice to the system.
    final Proxy proxy = useDifferentConfig ? separateConfig.getProxy() : networkProxy;
    // The credentials come from the separate config even when the shared proxy is used.
    return new ConnectionSettings(proxy, separateConfig.getUsername(), separateConfig.getPassword());
  }

  /**
   * The proxy to open connections through; null means the system's default proxy selection.
   */
  public Proxy getProxy() {
    return proxy;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public EncryptedString getProxyPassword() {
    return proxyPassword;
  }
}
