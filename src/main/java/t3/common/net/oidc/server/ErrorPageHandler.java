/*
 * Jetty error handler for the local server: it logs the failure and, in place of an error page,
 * sends the browser a 308 redirect to the failure page. The redirect carries the exception
 * message, or Jetty's message when there is no exception.
 */
package t3.common.net.oidc.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

public class ErrorPageHandler extends ErrorHandler {

	@Override
	protected void generateResponse(Request request, Response response, int code, String message, Throwable error, Callback callback) throws IOException {
		Logger.error(message);
		Logger.error(error);

		HttpFields.Mutable headers = response.getHeaders();
		headers.put(HttpHeader.CONTENT_TYPE,
				ContentType.TEXT_HTML.getMimeType() + "; charset=" + StandardCharsets.UTF_8.name());

		// A new builder for each error keeps earlier messages out of this URL.
		String location = new SuccessUrlBuilder()
				.withStatus("failure")
				.withType("oidc")
				.withMessage(error != null ? error.getMessage() : message)
				.build();

		response.setStatus(308);
		headers.put("Location", location);
		response.write(true, StandardCharsets.UTF_8.encode("Internal Server Error: Something went wrong!"), callback);

	}
}
