/*
 * Default HttpClient2. Each verb method asks getRequestFactory for a factory, builds a Google HTTP
 * client request for the URI and content type, and wraps it in a RequestBuilderImpl.
 * getRequestFactory builds a fresh NetHttpTransport each time. That transport is routed through
 * the proxy by a ProxyConnectionFactory, which reads this client's username and password fields,
 * and it trusts certificates from the default certificate provider after converting them to PEM.
 * Subclasses can swap the factory by overriding getRequestFactory.
 */
package t3.common.http.impl;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.auth.proxy.ConnectionSettings;
import t3.common.http.HttpClient2;
import t3.common.http.RequestBuilder;
import t3.common.lic2.KeyPairUtils;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.certs.providers.CertificateProviderException;
import t3.utils.certs.providers.CertificateProviders;

public class HttpClientImpl implements HttpClient2 {

  private final Proxy proxy;
  /**
   * Package-private so that ProxyConnectionFactory can decide whether to attach proxy
   * authentication, and a blank username or null supplier means none is attached.
   */
  final String username;
  final EncryptedString passwordSupplier;

  /**
   * Takes the proxy, user and password from the given settings, with no policy check at this
   * level.
   */
  public static HttpClientImpl create2(ConnectionSettings connectionSettings) {
    return create(connectionSettings.getProxy(), connectionSettings.getProxyUser(), connectionSettings.getProxyPassword());
  }

  public static HttpClientImpl create(Proxy proxy, String username, EncryptedString passwordSupplier) {
    return new HttpClientImpl(proxy, username, passwordSupplier);
  }

  HttpClientImpl(Proxy proxy, String username, EncryptedString passwordSupplier) {
    this.proxy = proxy;
    this.username = username;
    this.passwordSupplier = passwordSupplier;
  }

  public static HttpClient2 create3(HttpRequestFactory requestFactory) {
    return createWithFactory(requestFactory);
  }

  /**
   * Proxy data comes from the global current settings, but the supplied factory decides how
   * requests are actually sent.
   */
  private static HttpClient2 createWithFactory(HttpRequestFactory requestFactory) {
    var connectionSettings = ConnectionSettings.current();
    return new FactoryHttpClient(
        connectionSettings.getProxy(),
        connectionSettings.getProxyUser(),
        connectionSettings.getProxyPassword(),
        requestFactory
    );
  }

  public RequestBuilder get(URI uri) throws IOException {
    final HttpRequest req = this.getRequestFactory().buildGetRequest(new GenericUrl(uri));
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder post(URI uri) throws IOException {
    // Null content gives a POST without a body.
    final HttpRequest req = this.getRequestFactory().buildPostRequest(new GenericUrl(uri), null);
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder postForm(URI uri, Map<String, String> form) throws IOException {
    // The form map is sent as application/x-www-form-urlencoded content.
    final HttpRequest req = this.getRequestFactory().buildPostRequest(new GenericUrl(uri), new UrlEncodedContent(form));
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder postJson(URI uri, String json) throws IOException {
    // The JSON text is encoded as UTF-8 bytes and labelled application/json.
    final HttpRequest req = this.getRequestFactory().buildPostRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder delete(URI uri) throws IOException {
    final HttpRequest req = this.getRequestFactory().buildDeleteRequest(new GenericUrl(uri));
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder putJson(URI uri, String json) throws IOException {
    final HttpRequest req = this.getRequestFactory().buildPutRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
    return new RequestBuilderImpl(req);
  }

  public RequestBuilder patchJson(URI uri, String json) throws IOException {
    // Sent as a POST carrying an X-HTTP-Method-Override: PATCH header instead of the PATCH method,
    // so the server must honour that header to treat it as a patch.
    final HttpRequest req = this.getRequestFactory().buildPostRequest(new GenericUrl(uri), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
    return new RequestBuilderImpl(req).header("X-HTTP-Method-Override", "PATCH");
  }

  /**
   * A new transport and trust setup is built on each call, so every request reloads the
   * certificates and uses the current proxy field values.
   */
  public HttpRequestFactory getRequestFactory() {
    var httpBuilder = new NetHttpTransport.Builder();
    httpBuilder.setConnectionFactory(new ProxyConnectionFactory(this, proxy));
    // Runs before build(), so the trusted certificates are fixed into the transport being built.
    configureTrust(httpBuilder);
    return httpBuilder.build().createRequestFactory();
  }

  /**
   * Failures are only logged, so the builder is then built without the provider's certificates and
   * the request still goes ahead.
   */
  private void configureTrust(NetHttpTransport.Builder httpBuilder) {
    try {
      var certs = toPem(CertificateProviders.defaultProvider.getCertificates());
      httpBuilder.trustCertificatesFromStream(new ByteArrayInputStream(certs.getBytes(StandardCharsets.UTF_8)));
    } catch (CertificateProviderException e) {
      Logger.error(e, "Cannot load system trust store");
    } catch (IOException | GeneralSecurityException e) {
      Logger.error(e);
    }
  }

  /**
   * Certificates that are not X.509 are skipped with a warning, and the rest are rendered as a
   * single PEM text for trustCertificatesFromStream.
   */
  private String toPem(List<Certificate> certificates) throws IOException {
    List<X509Certificate> x509 = new ArrayList<>();
    for (Certificate cert : certificates) {
      if (cert instanceof X509Certificate) {
        x509.add((X509Certificate) cert);
      } else {
        Logger.warn("Not a X.509 certificate: " + cert);
      }
    }
    return KeyPairUtils.printInPemFormat(x509);
  }

}
