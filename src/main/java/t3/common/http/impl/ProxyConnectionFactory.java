/*
 * Opens HttpURLConnections through the given proxy. When the owning client has proxy credentials,
 * it attaches a ProxyAuthenticator to that one connection, so challenges are answered without a
 * JVM-wide default authenticator.
 */
package t3.common.http.impl;

import com.google.api.client.http.javanet.DefaultConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import t3.common.http.auth.ProxyAuthenticator;

class ProxyConnectionFactory extends DefaultConnectionFactory {

  final HttpClientImpl client;

  ProxyConnectionFactory(HttpClientImpl client, Proxy proxy) {
    super(proxy);
    this.client = client;
  }

  @Override
  public HttpURLConnection openConnection(URL url) throws IOException {
    final HttpURLConnection connection = super.openConnection(url);
    // Both checks are needed, because a blank username or a null password supplier leaves the
    // connection without an authenticator.
    if (StringUtils.isNotBlank(client.username) && client.passwordSupplier != null) {
      connection.setAuthenticator(new ProxyAuthenticator(client.username, client.passwordSupplier));
    }
    return connection;
  }
}
