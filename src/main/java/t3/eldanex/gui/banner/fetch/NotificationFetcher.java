/*
 * Fetches notification rules over HTTP with the injected client and parses the body into a
 * ReleaseRule. Any failure is logged and yields an empty list, so fetchNotifications never passes
 * an exception to its caller.
 */
package t3.eldanex.gui.banner.fetch;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;
import t3.eldanex.gui.versioning.ReleaseRule;
import app.utils.JsonUtils;

/**
 * Client that fetches notification data.
 */
public class NotificationFetcher {

  public static final String NOTIFICATION_URL = "http://localhost:5000/notifications";

  private final HttpClient2 client;

  public NotificationFetcher(HttpClient2 client) {
    this.client = client;
  }

  public List<ReleaseRule> fetchNotifications() {
    try {
      ApiResponse response = client.get(new URI(NOTIFICATION_URL)).execute();
      // A non-200 status becomes an exception carrying the body, so it takes the same logging path
      // as network and parse errors.
      if (response.getStatusCode() != 200) {
        throw new RuntimeException(response.getBody());
      }
      // Success yields exactly one rule; a null parsed value makes List.of throw, which is caught
      // and gives an empty list.
      return List.of(parseNotification(response.getBody()));
    } catch (Exception e) {
      Logger.error("Exception while fetching notification message: " + e, e);
      return Collections.emptyList();
    }
  }

  public ReleaseRule parseNotification(String json) throws JsonProcessingException {
    final var ones = JsonUtils.parseConfig(json);
    // A non-null version part in the parsed result is treated as an API error and its message
    // reported; otherwise the value is cast, so a non-ReleaseRule value throws ClassCastException.
    if (ones.getVersion() != null) {
      throw new RuntimeException("API error: " + ones.getVersion().getMessage());
    }
    return (ReleaseRule) ones.getValue();
  }
}
