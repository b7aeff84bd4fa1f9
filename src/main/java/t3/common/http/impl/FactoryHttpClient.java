/*
 * HttpClientImpl variant whose getRequestFactory returns a fixed caller-supplied factory, so every
 * verb method in the parent builds its requests from that factory.
 */
package t3.common.http.impl;

import com.google.api.client.http.HttpRequestFactory;

import java.net.Proxy;

import t3.utils.ai.passwords.EncryptedString;

class FactoryHttpClient extends HttpClientImpl {

  final HttpRequestFactory requestFactory;

  FactoryHttpClient(Proxy proxy, String username, EncryptedString passwordSupplier, HttpRequestFactory requestFactory) {
    super(proxy, username, passwordSupplier);
    this.requestFactory = requestFactory;
  }

  /**
   * Returns the same instance on every call, so the parent's proxy connection factory and trust
   * setup are not applied.
   */
  @Override
  public HttpRequestFactory getRequestFactory() {
    return requestFactory;
  }

}
