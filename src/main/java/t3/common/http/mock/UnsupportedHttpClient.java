/*
 * Stands in for HttpClient2 where no request may be made: every method fails at once with an
 * IOException instead of returning a RequestBuilder, so callers take their I/O error path without
 * touching the network.
 */
package t3.common.http.mock;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.HttpClient2;
import t3.common.http.RequestBuilder;

public class UnsupportedHttpClient implements HttpClient2 {

	@Override
	public RequestBuilder get(URI uri) throws IOException {
		// Each override throws the same message, so the exception doesn't tell the caller which
		// kind of request was tried.
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder post(URI uri) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder postForm(URI uri, Map postData) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder postJson(URI uri, String json) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder delete(URI uri) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder putJson(URI uri, String json) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

	@Override
	public RequestBuilder patchJson(URI uri, String json) throws IOException {
		throw new IOException("Request intentionally not supported");
	}

}
