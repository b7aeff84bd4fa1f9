/*
 * Jetty handler for the local server's redirect path. It reads the code, state or error from the
 * query string, completes the future that OidcFlow.authorize waits on, and answers the browser
 * with a 308 redirect to the success or failure page. On every path, handle completes the future,
 * writes a redirect and returns true.
 */
package t3.common.net.oidc.server;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.net.oidc.AuthorizationResponse;

public class CallbackHandler2 extends Handler.Abstract {

	/**
	 * Raw future that takes only its first completion; a later complete call, such as the one in
	 * the catch block after an error was already stored, leaves the first value in place.
	 */
	private final CompletableFuture responseFuture;
	private final SuccessUrlBuilder successUrl;
	private final SuccessUrlBuilder failureUrl;

	public CallbackHandler2(SuccessUrlBuilder success, SuccessUrlBuilder failure) {
		this.responseFuture = new CompletableFuture();
		this.successUrl = success;
		this.failureUrl = failure;
	}

	@SuppressFBWarnings(
			value = "PERMISSIVE_CORS",
			justification = "This local connection with the browser involves no user data"
	)
	@Override
	public boolean handle(Request request, Response response, Callback callback) {
		try {
			String error;
			String errorDescription;
			Fields queryParams = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
			error = queryParams.getValue("error");
			errorDescription = queryParams.getValue("error_description");
			// A provider error is stored with its description, then thrown so that the catch block
			// sends the failure redirect.
			if (error != null && !error.isBlank()) {
				responseFuture.complete(AuthorizationResponse
						.empty()
						.withError(error)
						.withErrorDescription(errorDescription)
				);
				throw new RuntimeException(error);
			}

			String authCode = queryParams.getValue("code");
			String state = queryParams.getValue("state");

			// A missing or blank code counts as a failure even when no error parameter is present.
			if (authCode == null || authCode.isBlank()) {
				responseFuture.complete(AuthorizationResponse
						.empty()
						.withError("AuthorizationCode wasn't given from the IDP")
				);
				throw new RuntimeException("AuthorizationCode wasn't given from the IDP");
			}

			// The state is passed on unchecked; OidcFlow compares it with the state it sent.
			responseFuture.complete(AuthorizationResponse
					.empty()
					.withCode(authCode)
					.withState(state)
			);

			response.setStatus(308);
			String location = this.successUrl.build();
			HttpFields.Mutable headers = response.getHeaders();
			headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_PLAIN.getMimeType());
			headers.put("Location", location);

			response.write(true, StandardCharsets.UTF_8.encode("Success"), callback);
			return true;
		} catch (Exception e) {
			Logger.error(e);
			responseFuture.complete(AuthorizationResponse
					.empty()
					.withError("AuthorizationCode wasn't given from the IDP")
			);

			// Each time this block runs, the exception message is added to the shared failure
			// builder.
			this.failureUrl.withMessage(e.getMessage());
			String location = this.failureUrl.build();

			response.setStatus(308);
			response.getHeaders().put("Location", location);

			response.write(true, StandardCharsets.UTF_8.encode(e.getMessage()), callback);
			return true;
		}
	}

	public CompletableFuture getResponseFuture() {
		return responseFuture;
	}
}
