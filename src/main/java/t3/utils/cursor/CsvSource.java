package t3.utils.cursor;

import java.io.IOException;

import app.utils.export.ContentSource;
import t3.utils.export.csv.CsvDocumentImporter;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * ExportSource used to parse and export records from a CSV file.
 */
public class CsvSource implements ScanResult {

    /**
     * Object used to parse our CSV file
     */
    final CsvDocumentImporter csvReader;

    /**
     * Reader thread, used when iterator() is called
     */
    Thread readerThread = null;

    /**
     * Document to return. Set to -1 by default, but can be changed to limit number of returned documents.
     */
    int limit = -1;

    /**
     * Creates a new CsvSource instance.
     * @param source The original content source
     * @param csvOptions The CsvOptions object for this content source
     * @throws java.io.IOException If an I/O error occurs while reading from or wrapping the specified ContentSource
     */
    public CsvSource(ContentSource source, CsvOptions csvOptions) throws IOException {
        this.csvReader = new CsvDocumentImporter(source, csvOptions);
    }

    public CsvSource(ContentSource source, CsvOptions csvOptions, int limit) throws IOException {
        this(source, csvOptions);
        // Counted down by ThreadedCsvIterator on each record. Negative values never reach zero, so
        // they leave the count unlimited.
        this.limit = limit;
    }

    @Override
    public long getCount() {
        // Reports the importer's source length, not a record count.
        return this.csvReader.getSourceLength();
    }

    @Override
    public void close() {

        // Interrupts a running reader before the importer is closed underneath it.
        if (readerThread != null && readerThread.isAlive()) {
            readerThread.interrupt();
        }

        this.csvReader.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public DocumentIterator iterator() {
        // Each call starts its own reader thread on first use. readerThread holds only the latest
        // one.
        return new ThreadedCsvIterator(this);
    }
}
