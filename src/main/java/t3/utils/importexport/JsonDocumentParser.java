/*
 * Parses a stream of extended JSON documents pulled from nextChunk and counts each complete one.
 * parseAll keeps only the unparsed tail of the text and grows it with further chunks when a
 * document is cut off. It stops on end of input, cancellation or thread interrupt. Parse errors
 * are rethrown and also stored, with a positioned message, for getError; other exceptions are only
 * stored there.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField2;
import t3.utils.datefilter.ParseException2;
import t3.utils.extjson.ExtendedJsonParser;

/**
 * Parses extended JSON documents from text that is read chunk by chunk and
 * counts the parsed documents.
 */
public abstract class JsonDocumentParser {

    private final ExtendedJsonParser parser = new ExtendedJsonParser();
    public long bytesParsed = 0L;
    public long totalBytes = 0l;

    public int getDocumentCount() {
        return documentCount;
    }

    protected abstract String nextChunk();

    private int documentCount = 0;
    private Exception error = null;

    public boolean isCancelled() {
        return cancelFlag.get();
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    private AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public Exception getError() {
        return error;
    }

    public abstract boolean hasMore();

    public void parseAll() throws ParseException2 {
        // Clears the shared flag, so a cancel made before parseAll starts is discarded.
        cancelFlag.set(false);
        int offset = 0;
        String chunk = "";

        // offset of the last parse failure; failing there again is final
        int repetitiveOffset = -1;
        this.bytesParsed = 0L;
        long failedBytes = 0;
        try {
            chunk = nextChunk();

            ParseException2 ex = null;
            DocumentField2 saved = null;

            while (offset < chunk.length()) {
                // Setting the flag here also makes isCancelled report a stop caused by a thread
                // interrupt.
                if (Thread.currentThread().isInterrupted() || cancelFlag.get()) {
                    cancelFlag.set(true);
                    break;
                }

                int next;

                saved = new DocumentField2();
                try {
                    next = (Integer) parser.parseDocumentAt(chunk, offset, true).getFirst();
                    repetitiveOffset = -1;
                    ex = null;
                } catch (ParseException2 e) {
                    // A second failure at the same offset means appending more text did not help,
                    // so it is final. Example: a failure at offset 3 appends a chunk and parsing
                    // restarts at 0; failing at 3 again throws.
                    if (e.getOffset() == repetitiveOffset) {
                        throw e;
                    }
                    ex = e;
                    Logger.debug("let's try parsing one more time with a larger buffer");
                    repetitiveOffset = e.getOffset();
                    next = -1;
                }

                if (next == -1) {
                    saved = null;

                    String more = nextChunk();

                    if (Strings.isNullOrEmpty(more)) {
                        break;
                    }

                    chunk += more;

                } else {

                    // The document ended at next, and only the rest of the chunk is kept. For
                    // example, next 5 on a 12-character chunk keeps 7 characters and adds 5 to the
                    // consumed total in failedBytes.
                    if (next >= chunk.length()) {
                        failedBytes += chunk.length();
                        chunk = nextChunk();
                    } else {
                        failedBytes += next;
                        chunk = chunk.substring(next);
                    }

                    offset = 0;
                    this.bytesParsed = failedBytes;
                    documentCount++;
                }
            }

            // Reached when input ran out right after a failed parse; the pending error is raised
            // instead of returning a partial count.
            if (saved == null && ex != null) {
                throw ex;
            }
        } catch (ParseException2 e) {
            // Turns the chunk-relative offset into a position in the whole input. With 120
            // characters consumed and offset 7, it reports position 127, with up to 10 characters
            // of context on each side.
            final long offset1 = failedBytes + e.getOffset();
            final String message = "JSON parse error at position " + offset1 +
                    ":\n" + e.getMessage() + ":\n\n" +
                    chunk.substring(
                            Math.max(0, e.getOffset() - 10),
                            Math.min(chunk.length(), e.getOffset() + 10)) +
                    "\n\nOnly complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            Logger.debug("JsonValidator: validate finished");
            error = new Exception(message, e);
            throw e;
        } catch (Exception e) {
            Logger.error(e, "Couldn't import documents:\n" + e.getMessage());
            error = e;
            Logger.debug("JsonValidator: validate finished");
        }
    }

}
