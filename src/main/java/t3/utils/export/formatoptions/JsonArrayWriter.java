/*
 * Writes a sequence of JSON documents through a TokenWriter, optionally as one bracketed array and
 * optionally comma-separated, as the JsonOptions flags decide.
 */
package t3.utils.export.formatoptions;

import java.io.IOException;

import app.utils.EncodedResult;

public class JsonArrayWriter {
    final JsonOptions options;
    private final TokenWriter writer;
    /**
     * Stays true until the first element is written; it decides whether an opening bracket or a
     * separator comes next.
     */
    private boolean first;

    public JsonArrayWriter(JsonOptions options, TokenWriter writer) {
        this.options = options;
        first = true;
        this.writer = writer;
    }

    public void writeElement(EncodedResult formatted) throws IOException {
        if (first) {
            first = false;
            if (options.wrapInArray) {
                writer.write("[");
                writer.newLine();
            }
        } else {
            if (options.separateEntries || options.wrapInArray) {
                writer.write(",");
            }
            writer.newLine();
        }
        writer.write(formatted.text);
    }

    /**
     * With wrapInArray, elements A and B come out as "[", A, ",", B, "]" on separate lines; with
     * no elements nothing is written, not even "[]".
     */
    public void endArray() throws IOException {
        if (first) {
            return;
        }
        if (options.wrapInArray) {
            writer.newLine();
            writer.write("]");
        }
        writer.newLine();

    }
}
