/*
 * Wraps one Google HTTP client request. The constructor sets the User-Agent, the setters change
 * that request's headers or timeout, and execute sends it and copies the status, headers and
 * decoded body into an ApiResponse.
 */
package t3.common.http.impl;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.common.http.ApiResponse;
import t3.common.http.RequestBuilder;
import t3.common.http.UserAgent;

class RequestBuilderImpl implements RequestBuilder {

  private final HttpRequest request;

  RequestBuilderImpl(HttpRequest request) {
    this.request = request;
    // Set before any header call, so a later header("User-Agent", ...) replaces this value.
    this.request.getHeaders().setUserAgent(UserAgent.buildUserAgent());
  }

  @Override
  public RequestBuilder bearerAuth(String token) {
    final HttpHeaders headers = request.getHeaders();
    final List<String> authorizations;
    if (headers.getAuthorizationAsList() != null) {
      authorizations = new ArrayList<>(headers.getAuthorizationAsList());
    } else {
      authorizations = new ArrayList<>();
    }
    authorizations.add("Bearer " + token);
    headers.setAuthorization(authorizations);
    return this;
  }

  @Override
  public RequestBuilder header(String key, String value) {
    request.getHeaders().set(key, value);
    return this;
  }

  @Override
  public RequestBuilder timeout(int milliseconds) {
    // Only the connection timeout is set, and the read timeout keeps the request's existing value.
    request.setConnectTimeout(milliseconds);
    return this;
  }

  @Override
  public ApiResponse execute() throws IOException {
    final HttpResponse response;
    // With this off, non-success status codes come back as an ApiResponse instead of being thrown
    // as HttpResponseException.
    request.setThrowExceptionOnExecuteError(false);
    response = request.execute();
    final Map<String, List<String>> headers = new HashMap<>();
    for (var key : response.getHeaders().keySet()) {
      headers.put(key, response.getHeaders().getHeaderStringValues(key));
    }
    // JSON responses without a charset parameter are read as UTF-8
    if (response.getMediaType() != null && "application/json".equals(response.getMediaType().getType() + "/" + response.getMediaType().getSubType())) {
      if (response.getMediaType().getCharsetParameter() == null) {
        // parseAsString decodes with the media type's charset, so this must run before the body is
        // read.
        response.getMediaType().setCharsetParameter(StandardCharsets.UTF_8);
      }
    }
    return new ApiResponse(response.getStatusCode(), response.getStatusMessage(), headers, response.parseAsString());
  }
}
