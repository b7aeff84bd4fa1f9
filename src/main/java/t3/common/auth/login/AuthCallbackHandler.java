/*
 * Answers the browser's GET on the local callback path. It passes the "code" query parameter to
 * the callback server's code future, which starts the token exchange. It then blocks until the
 * server's token future settles and replies with JSON holding the app version plus either the
 * account email or an error. After writing the reply it schedules the server's shutdown.
 */
package t3.common.auth.login;

import com.google.gson.JsonObject;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import app.utils.AppInfo;

public class AuthCallbackHandler extends Handler.Abstract {
  final CallbackServer server;

  public AuthCallbackHandler(final CallbackServer callbackServer) {
    this.server = callbackServer;
  }

  @Override
  @SuppressFBWarnings(value = "PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data")
  public boolean handle(final Request request, final Response response, final Callback callback) throws Exception {
    // Anything other than GET gets an empty 405; returning true marks the request as handled.
    if (!HttpMethod.GET.is(request.getMethod())) {
      response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
      callback.succeeded();
      return true;
    }

    final Fields queryParameters = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
    // Null when the query has no "code" parameter, and that null is passed on as the code.
    final String receivedCode = queryParameters.getValue("code");

    // CORS header
    final String origin = request.getHeaders().get("Origin");
    final HttpFields.Mutable responseHeaders = response.getHeaders();
    if (origin == null) {
      Logger.warn("'Origin' header not set");
    } else if (CallbackServer.isAllowedOrigin(origin)) {
      responseHeaders.put("Access-Control-Allow-Origin", origin);
    }

    // at this point the auth process is considered complete, the rest is just talking to the UI
    server.codeFuture.complete(receivedCode);

    String errorMessage = null;

    final JsonObject responsePayload = new JsonObject();
    responsePayload.addProperty("version", AppInfo.getInstance().getVersion());
    try {
      // get() blocks until the exchange ends; a failed exchange arrives as ExecutionException, and
      // its cause's text becomes the "error" field with a 500 status.
      final AccountDetails details = (AccountDetails) server.tokenFuture.get();
      responsePayload.addProperty("email", details.getEmail());
      response.setStatus(HttpStatus.OK_200);
    } catch (InterruptedException e) {
      response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
      errorMessage = e.toString();
    } catch (ExecutionException e) {
      response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
      errorMessage = e.getCause().toString();
    }
    responseHeaders.put(HttpHeader.CONTENT_TYPE,
        ContentType.APPLICATION_JSON.getMimeType() + "; charset=" + StandardCharsets.UTF_8.name());
    if (errorMessage != null) {
      responsePayload.addProperty("error", errorMessage);
    }
    // Passing true marks this as the final write, and Jetty completes the callback once it is
    // sent.
    response.write(true, StandardCharsets.UTF_8.encode(responsePayload.toString()), callback);

    // stop the callback server five seconds after answering
    new Thread(() -> {
      try {
        // The 5000 ms delay lets the reply reach the browser first; stop failures, wrapped by
        // CallbackServer.stop, are only logged.
        Thread.sleep(5000);
        server.stop();
      } catch (Exception e) {
        Logger.warn(e);
      }
    }).start();
    return true;
  }
}
