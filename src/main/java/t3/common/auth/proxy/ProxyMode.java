package t3.common.auth.proxy;

/**
 * Defines the proxy selection mode.
 */
public enum ProxyMode {
  /** No proxy is used */
  NO_PROXY,
  /** Use system default proxy */
  SYSTEM
}
