package app.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * A content source in terms of import and export.
 */
public interface ContentSource {

	/**
	 * Each call opens a new reader that the caller must close.
	 */
	Reader openReader() throws IOException;

	public long getLength();

}
