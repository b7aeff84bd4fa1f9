/*
 * Output sink that JsonArrayWriter writes text and line breaks into.
 */
package t3.utils.export.formatoptions;

import java.io.IOException;

public interface TokenWriter {
    void write(String formattedValue) throws IOException;

    void newLine() throws IOException;
}
