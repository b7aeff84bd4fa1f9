/*
 * Serves a fixed in-memory string as content; each openReader call starts a fresh reader at the
 * beginning, and the length counts chars.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringContentSource implements ContentSource {

	private final String text;

	public StringContentSource( String text ) {
		this.text = text;
	}

	
	@Override
    public Reader openReader() throws IOException {
	    return new StringReader( text );
    }

	@Override
    public long getLength() {
	    return text.length();
    }

}
