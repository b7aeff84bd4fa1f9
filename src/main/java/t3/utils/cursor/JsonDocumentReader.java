package t3.utils.cursor;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.datefilter.ParseException2;
import app.utils.document.DocumentField2;
import app.utils.export.ContentSource;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.importexport.ExportException;

/**
 * Reads consecutive JSON documents from a character stream in chunks. The chunk size grows when a
 * document does not fit in the current buffer.
 */
public class JsonDocumentReader implements ScanResult {
	
	/** Default number of characters in one chunk of the stream. */
	private static final int DEFAULT_BUFFER_SIZE = 65536;
	/** Maximum number of characters in one chunk of the stream. */
	private static final int MAX_BUFFER_SIZE = 33554432;
	
	private char[] charBuffer;
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	
	private final ContentSource source;
	private BufferedReader reader = null;
	private final ExtendedJsonParser parser = new ExtendedJsonParser();
	
	/** Start offset, -1 if not given. */
	int startOffset = -1;
	/** Number of characters that have been consumed from the stream. */
	private long consumed = 0;
	private String buffer;
	private int bufferPos = 0;
	/** If two parse attempts fail in a row at the same character position, we probably ran into a parsing issue and not just incomplete input. */
	private int lastFailure = -1;
	
	volatile long position = 0;
	
	
	public JsonDocumentReader(ContentSource source) {
		this.source = source;
	}
	
	public JsonDocumentReader(ContentSource source, int startOffset) {
		this.source = source;
		this.startOffset = startOffset;
	}
	
	@Override
	public DocumentIterator iterator() {
		return new PagedDocumentIterator(this);
	}
	
	@Override
	public long getCount() {
		return source.getLength();
	}
	
	/**
	 * Returns (document, valid). Once the input ends without another document, valid is false and
	 * the document is null. Parse errors are rethrown as ExportException with a snippet of the
	 * surrounding text.
	 */
	final Pair parseNext() {
		try {
			if(buffer == null)
				buffer = readChunk(bufferSize);
			
			boolean valid = false;
			DocumentField2 doc = null;
			ParseException2 lastError = null;
			while(bufferPos < buffer.length()) {
				doc = new DocumentField2();
				int readUntil;
				try {
					Pair result = parser.parseDocumentAt(buffer, bufferPos, true);
					readUntil = (Integer) result.getFirst();
					doc = (DocumentField2) result.getSecond();
					valid = doc != null;
					// Provisional value; it is replaced by the consumed count below whenever a
					// document end is found.
					position = buffer.length() + consumed;
					lastFailure = -1;
					lastError = null;
				} catch (ParseException2 ex) {
					if(ex.getOffset() == lastFailure)
						throw ex; //failed a second time => probably a real problem and not just incomplete input
					Logger.debug("let's try parsing one more time with a larger buffer");
					readUntil = -1;
					lastFailure = ex.getOffset();
					lastError = ex;
				}
				
				if(readUntil != -1) { //valid document found!
					// The document reached the end of the buffer, so nothing is left to reuse and
					// a fresh chunk is read.
					if(readUntil >= buffer.length()) {
						//for the next chunk, we increment the consumed count and don't fill the buffer
						consumed += buffer.length();
						buffer = readChunk(bufferSize);
					} else {
						//adjust the consumed count and reuse the remaining characters in the string
						consumed += readUntil;
						// The unparsed tail is kept, and offsets restart at 0 relative to the new
						// buffer start.
						buffer = buffer.substring(readUntil);
					}
					bufferPos = 0;
					position = consumed;
					break;
				}
				
				//no document was found or it was incomplete => fill buffer with more characters
				doc = null;
				// Example: a size of 65536 doubles to 131072 only if the buffer holds more than
				// 32768 characters. The size never exceeds MAX_BUFFER_SIZE.
				if(buffer.length() > bufferSize/2) {
					//only if the buffer had been filled more than half, grow it
					bufferSize = Math.min(bufferSize*2, MAX_BUFFER_SIZE);
				}
				String chunk = readChunk(bufferSize);
				// End of input. A parse error still pending from this call is rethrown below.
				if(Strings.isNullOrEmpty(chunk))
					break;
				buffer += chunk;
			}
			
			if(!valid && lastError != null)
				throw lastError;
			
			return new Pair(doc, valid);
		} catch (ParseException2 ex) {
			// Adds the consumed count so the position is relative to the whole stream. The snippet
			// shows up to 10 characters before the offset and 30 after, clipped to the buffer.
			String msg = "JSON parse error at position "+(consumed+ex.getOffset())+":\n"+
					ex.getMessage()+":\n\n"+
					buffer.substring(Math.max(0, ex.getOffset()-10), Math.min(buffer.length(), ex.getOffset()+30))+"\n\n"+
					"Only complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
			throw new ExportException(msg, ex);
		}
	}
	
	@Override
	public void close() {
		if(reader != null) {
			try {
				reader.close();
			} catch (Exception ex) {
				throw new ExportException("Couldn't properly close input stream", ex);
			}
		}
	}
	
	private String readChunk(int size) throws ExportException {
		try {
			if(reader == null)
				reader = new BufferedReader(source.openReader(), size);
			// The char array is reused unless a larger chunk is requested.
			if(charBuffer == null || charBuffer.length < size)
				charBuffer = new char[size];
			int num = reader.read(charBuffer, 0, size);
			// An empty string is the end-of-input signal for callers, covering read returning -1.
			if(num <= 0)
				return "";
			return new String(charBuffer, 0, num);
		} catch (IOException ex) {
			throw new ExportException("Could not read from '"+source+"'\n"+ex.getMessage());
		}
	}
	
	@Override
	public String getDisplayString() {
		return "JSON";
	}
}
