/*
 * Builds the browser landing URL for the local server's success and failure redirects by adding
 * status, type and message query parameters to a fixed base address.
 */
package t3.common.net.oidc.server;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class SuccessUrlBuilder {

	private URIBuilder builder;

	public SuccessUrlBuilder() {
		try {
			this.builder = new URIBuilder("https://product.example/thank-you");
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * addParameter appends, so calling this twice leaves two message parameters in the URL.
	 */
	public SuccessUrlBuilder withMessage(String message) {
		this.builder.addParameter("message", message);
		return this;
	}

	public SuccessUrlBuilder withType(String type) {
		this.builder.addParameter("type", type);
		return this;
	}

	public SuccessUrlBuilder withStatus(String status) {
		this.builder.addParameter("status", status);
		return this;
	}

	public String build() {
		try {
			return builder.build().toString();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
}
