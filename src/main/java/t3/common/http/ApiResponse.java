/*
 * Immutable holder for one HTTP response. The constructor folds header names to lower case so that
 * header lookups ignore case. The body text can be read raw or parsed by Gson into a JSON object
 * or array.
 */
package t3.common.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ApiResponse {

  private final int statusCode;
  private final String statusMessage;
  /**
   * Keys are lower-case names, and the values of names that differ only in case are merged into
   * one list.
   */
  private final Map<String, List<String>> headers;
  private final String body;

  public ApiResponse(int statusCode, String statusMessage, Map<String, List<String>> headers, String body) {
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
    // The map passed in must not be null, because normalizeHeaders iterates it directly.
    this.headers = normalizeHeaders(headers);
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public List<String> getHeaderValues(String headerName) {
    return headers.getOrDefault(normalizeKey(headerName), Collections.emptyList());
  }

  public String getBody() {
    return body;
  }

  /**
   * A blank body (null, empty or whitespace) yields an empty object instead of a parse error,
   * while a body holding an array or scalar makes getAsJsonObject throw.
   */
  public JsonObject getBodyAsJsonObject() {
    if (StringUtils.isBlank(body)) {
      return new JsonObject();
    }
    return new JsonParser().parse(body).getAsJsonObject();
  }

  public JsonArray getBodyAsJsonArray() {
    if (StringUtils.isBlank(body)) {
      return new JsonArray();
    }
    return new JsonParser().parse(body).getAsJsonArray();
  }

  /**
   * Example: {"Content-Type":[a], "content-type":[b]} becomes {"content-type":[a,b]}, with merged
   * values ordered by the input map's iteration order.
   */
  private static Map<String, List<String>> normalizeHeaders(Map<String, List<String>> headers) {
    final Map<String, List<String>> normalizedHeaders = new HashMap<>();
    for (var e: headers.entrySet()) {
      normalizedHeaders
          .computeIfAbsent(normalizeKey(e.getKey()), k -> new ArrayList<>())
          .addAll(e.getValue());
    }
    return normalizedHeaders;
  }

  private static String normalizeKey(String key) {
    // Locale.ENGLISH keeps the result independent of the default locale, so "ID" becomes "id" even
    // under a Turkish locale.
    return key.toLowerCase(Locale.ENGLISH);
  }
}
