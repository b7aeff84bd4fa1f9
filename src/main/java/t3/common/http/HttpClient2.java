/*
 * Entry point for outgoing HTTP calls. Static factories pick an implementation from the connection
 * settings and the policy, and each verb method returns a RequestBuilder that configures and
 * executes one request. The JsonElement overloads serialize with toString and delegate to the
 * String versions.
 */
package t3.common.http;

import com.google.api.client.http.HttpRequestFactory;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.auth.proxy.ConnectionSettings;
import t3.common.http.impl.HttpClientImpl;
import t3.common.http.mock.UnsupportedHttpClient;
import t3.utils.features.PolicyReader;

public interface HttpClient2 {

  /**
   * Reads ConnectionSettings.current() on every call, so a settings change applies to clients
   * created afterwards.
   */
  static HttpClient2 getDefault() {
    return create(ConnectionSettings.current());
  }

  static HttpClient2 create(ConnectionSettings settings) {
    // When policy disables external requests, an UnsupportedHttpClient is returned instead of a
    // network client.
    if (PolicyReader.isExternalRequestsDisabled()) {
      return new UnsupportedHttpClient();
    }
    return HttpClientImpl.create2(settings);
  }

  /**
   * Wraps a caller-supplied request factory, and this overload does not consult the
   * external-requests policy.
   */
  static HttpClient2 create(HttpRequestFactory requestFactory) {
    return HttpClientImpl.create3(requestFactory);
  }

  RequestBuilder get(URI uri) throws IOException;

  RequestBuilder post(URI uri) throws IOException;

  RequestBuilder postForm(URI uri, Map<String, String> data) throws IOException;

  default RequestBuilder postJson(URI uri, JsonElement json) throws IOException {
    return postJson(uri, json.toString());
  }

  RequestBuilder postJson(URI uri, String json) throws IOException;

  RequestBuilder delete(URI uri) throws IOException;

  default RequestBuilder putJson(URI uri, JsonElement json) throws IOException {
    return putJson(uri, json.toString());
  }

  RequestBuilder putJson(URI uri, String json) throws IOException;

  default RequestBuilder patchJson(URI uri, JsonElement json) throws IOException {
    return patchJson(uri, json.toString());
  }

  RequestBuilder patchJson(URI uri, String json) throws IOException;
}
