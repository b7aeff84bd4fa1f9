package t3.utils.gui.popup;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

class StringUrlConnection extends URLConnection {
	public StringUrlConnection(final URL url, final String content) {
		super(url);
		this.content = content;
	}
	@Override
	public void connect() throws IOException {}
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call returns a fresh stream over the same content, encoded as UTF-8.
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}
	private final String content;
}
