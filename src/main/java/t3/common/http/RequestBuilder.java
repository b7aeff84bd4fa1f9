/*
 * Fluent per-request configuration in which each setter returns the builder and execute sends the
 * request and returns its ApiResponse.
 */
package t3.common.http;

import java.io.IOException;

public interface RequestBuilder {

  RequestBuilder bearerAuth(String token);

  RequestBuilder header(String key, String value);

  RequestBuilder timeout(int milliseconds);

  ApiResponse execute() throws IOException;
}
