package t3.utils.gui.popup;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.net.URLConnection;

class StringUrlConnection extends URLConnection {
	public StringUrlConnection(final URL url, final String content) {
		super(url);
		this.content = content;
	}
	@Override
	public void connect() throws IOException {}
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call returns a fresh stream over the same content; this stream keeps only the low 8
		// bits of each char.
		return new StringBufferInputStream(content);
	}
	private final String content;
}
