package t3.utils.importexport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileInputSource extends JsonDocumentParser {
	private String filePath;
	private InputStream stream = null;
	/**
	 * 64 KiB, or 65536 bytes, per read.
	 */
	private byte[] buffer = new byte[ 64 * 1024 ];

	public FileInputSource(String filePath) throws FileNotFoundException {
		super();
		
		this.filePath = filePath;		
		init();
	}

	private void init() throws FileNotFoundException {
		File file = new File(filePath);
		// Total length in bytes, used as the progress total.
		totalBytes = file.length();
		bytesParsed = 0L;
		
		stream = new FileInputStream(file);
	}

	@Override
	protected String nextChunk() {
		try {
			int read = stream.read(buffer);
			// An empty string marks the end of input, and an I/O error is reported the same way.
			if (read <= 0)
				return "";
			
			// Each chunk is decoded on its own as UTF-8.
			return new String( buffer, 0, read, StandardCharsets.UTF_8 );
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public boolean hasMore() {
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
