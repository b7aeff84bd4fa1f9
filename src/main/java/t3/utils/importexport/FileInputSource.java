/*
 * Feeds a JSON document parser from a UTF-8 file, up to 65536 characters per chunk. The
 * constructor opens the file immediately, so a missing file fails there with
 * FileNotFoundException.
 */
package t3.utils.importexport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileInputSource extends JsonDocumentParser {
	private String filePath;
	private Reader stream = null;
	/**
	 * 64 * 1024, or 65536 characters, per read.
	 */
	private char[] buffer = new char[ 64 * 1024 ];

	public FileInputSource(String filePath) throws FileNotFoundException {
		super();
		
		this.filePath = filePath;		
		init();
	}

	private void init() throws FileNotFoundException {
		File file = new File(filePath);
		// The total is the file length in bytes, taken once when the file is opened.
		totalBytes = file.length();
		bytesParsed = 0L;
		
		stream = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
	}

	@Override
	protected String nextChunk() {
		try {
			int read = stream.read(buffer);
			// End of file gives an empty chunk, and a read error does the same, so the parser
			// cannot tell the two apart.
			if (read <= 0)
				return "";
			
			// The reader decodes UTF-8 across reads, so a character split between two reads stays whole.
			return new String( buffer, 0, read );
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public boolean hasMore() {
		// Closes the reader if one is open and returns true, or returns false if closing throws;
		// JsonValidationTask calls this in its finally block to release the file.
		if(stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
